/*
 * Opens PubMed from its resource entry and checks the empty prompt and the search box. It then
 * searches and checks the first results, scrolls to the last row and checks that report 26 is
 * shown, and taps it to open the article in the browser with session parameters. A second test
 * taps the loading row while the server object's monitor is held, so nothing opens, and searches a
 * term with a Greek letter, which must come back intact.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.view.View;

import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.Resources;

import org.junit.Test;

/** PubMed from its resource entry; results paged in as the list scrolls; an article opens. */
public class PubMedTest extends SearchBase {
	@Test
	public void pubMedPagesResultsAndOpensArticle() {
		app = loginSubscribed();
		tapResource(app, Resources.PubMed);
		settle();
		assertTrue(app.screenText().contains("Enter a search term to see results."));
		assertEquals(View.VISIBLE, searchEdit().getVisibility());
		enter("sarcopenia");
		assertEquals(26, results().getExpandableListAdapter().getGroupCount());
		assertTrue(app.screenText().contains("Sarcopenia series report 1.\nMoss K\nMuscle Liver J. 2024;1:1-4.\n90000101"));
		// Index 25 is the last of the 26 groups.
		results().setSelection(25);
		app.settle();
		assertEquals(26, results().getExpandableListAdapter().getGroupCount());
		assertTrue(app.screenText().contains("Sarcopenia series report 25.\nMoss K\nMuscle Liver J. 2024;25:1-4.\n90000125\nSarcopenia series report 26."));
		click(row("90000126"));
		assertEquals(BrowserFragment.class, top().getClass());
		// The URL is the base URL without mobileservice/, then pubmed/<id>.aspx and the session
		// query. startsWith is used because the session id varies.
		assertTrue(webUrl(), webUrl().startsWith(server.getBaseUrl().replace("mobileservice/", "") + "pubmed/90000126.aspx?App=true&LocalId=100231&McId=mc-100231&SessionId="));
	}

	@Test
	public void loadingRowOpensNothingAndTermsKeepTheirLetters() {
		app = loginSubscribed();
		tapResource(app, Resources.PubMed);
		settle();
		enter("sarcopenia");
		tapLoadingRow(R.id.progressBar);
		assertTrue(app.screenText().contains("Sarcopenia series report 26."));
		enter("α1-antitrypsin");
		assertTrue(app.screenText(), app.screenText().contains("α1-antitrypsin deficiency in adults referred for abnormal liver tests.\nBerg L, Nakamura T"));
	}
}
