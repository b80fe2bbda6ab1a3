/*
 * Checks clinical trial search, reached from its resources entry: the empty prompt, the search
 * field, and trial rows showing status, conditions, phase and study ids. It also checks that
 * scrolling to the end pages in more details, and that a trial's Recruitment Information link
 * opens the in-app browser at that trial's page anchor. Tapping the loading row must open nothing.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.view.View;

import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.Resources;

import org.junit.Test;

/** Clinical trials from its resource entry; status, condition and phase; paging; a trial's links. */
public class ClinicalTrialsTest extends SearchBase {
	@Test
	public void trialsPageAndOpenTheirLinks() {
		app = loginSubscribed();
		tapResource(app, Resources.ClinicalTrials);
		settle();
		assertTrue(app.screenText().contains("Enter a search term to see clinical trials."));
		assertEquals(View.VISIBLE, searchEdit().getVisibility());
		enter("sarcopenia");
		assertEquals(26, results().getExpandableListAdapter().getGroupCount());
		String text = app.screenText();
		assertTrue(text, text.contains("Sarcopenia Trial 1\nStatus: Recruiting\nConditions: Sarcopenia\nPhase: Phase 3\nStudy IDs: NCT90000101"));
		// Group 25 is the last of 26, so this selection stands in for the user scrolling to the
		// end of the results.
		results().setSelection(25);
		app.settle();
		assertEquals(26, results().getExpandableListAdapter().getGroupCount());
		text = app.screenText();
		assertTrue(text, text.contains("Study IDs: NCT90000125\nStudy Description"));
		String page = server.getBaseUrl().replace("mobileservice/", "") + "trials/NCT90000126.aspx?App=true&LocalId=100231&McId=mc-100231&SessionId=";
		click(AppDriver.find(row("Sarcopenia Trial 26"), "Recruitment Information"));
		assertEquals(BrowserFragment.class, top().getClass());
		// The link must also jump to the page's recruitment anchor.
		assertTrue(webUrl(), webUrl().startsWith(page) && webUrl().endsWith("#recruitment"));
	}

	@Test
	public void loadingRowOpensNothing() {
		app = loginSubscribed();
		tapResource(app, Resources.ClinicalTrials);
		settle();
		enter("sarcopenia");
		tapLoadingRow(R.id.loadingLayout);
		assertTrue(app.screenText().contains("Sarcopenia Trial 26"));
	}
}
