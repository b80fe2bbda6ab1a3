/*
 * Drives the app through one drug's detail screen. It logs in as a subscriber, opens Drug
 * Reference from home and taps the second list row, then clicks every section header twice,
 * expecting the body to show and then hide. openRow taps the first row of the interaction,
 * education and image sections and returns the URL that the pushed BrowserFragment loaded, going
 * back afterwards. Last, the server marks the drug item newer, and reopening the drug must send a
 * page-details request and then a content request, and must store the new timestamp.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.Resources;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** One drug's sections open and close; interactions, education and images open; a newer version is fetched. */
public class DrugTest extends DrugsAndToolsBase {
	/**
	 * Each pair is a header id followed by the id of the body its click toggles; drugDetails
	 * clicks every header twice and expects VISIBLE, then GONE, so a new section needs its pair
	 * here.
	 */
	static final int[][] SECTIONS = {
		{ R.id.brandNamesClickable, R.id.brandNamesWebView }, { R.id.classificationsClickable, R.id.classificationsWebView },
		{ R.id.dosageClickable, R.id.dosageWebView }, { R.id.formulationsClickable, R.id.formulationsWebView },
		{ R.id.indicationsClickable, R.id.indicationsWebView }, { R.id.pharmacologyClickable, R.id.pharmacologyWebView },
		{ R.id.pregLactClickable, R.id.pregLactWebView }, { R.id.referencesClickable, R.id.referencesWebView },
		{ R.id.sideEffectsClickable, R.id.sideEffectsWebView }, { R.id.warningsClickable, R.id.warningsWebView },
		{ R.id.comorbidityClickable, R.id.comorbidityWebView }, { R.id.drugFoodClickable, R.id.drugFoodWebView },
		{ R.id.interactionsClickable, R.id.interactionsLayout }, { R.id.educationsClickable, R.id.educationsLayout },
		{ R.id.imagesClickable, R.id.imagesLayout } };

	/** Home, Drug Reference, Amiodarone. */
	static View amiodarone(AppDriver app) {
		open(app, Resources.DrugReference);
		// Position 1 is the second adapter row; after tapRow settles, the drug screen is the
		// topmost fragment, and its root view is returned.
		return tapRow(app, R.id.listView, 1).getView();
	}

	/** Opens a section and taps its first row: the page it opens. */
	static String openRow(AppDriver app, View drug, int header, int rows) {
		// The section's rows are clicked straight after the header click, so the section must be
		// closed when this is called: one click opens it and fills its first child.
		drug.findViewById(header).performClick();
		((ViewGroup) drug.findViewById(rows)).getChildAt(0).performClick();
		app.settle();
		// After the settle, the page the row pushed is the last fragment; only a BrowserFragment
		// has the WebView whose last URL is read.
		Fragment page = top(app);
		assertTrue(page instanceof BrowserFragment);
		String url = loadedUrl(page);
		// Back pops that page, so the drug screen is on top again for the next call.
		app.current.onBackPressed();
		app.settle();
		return url;
	}

	@Test
	public void drugDetails() {
		AppDriver app = loginSubscribed();
		View drug = amiodarone(app);
		// The title view holds the drug name as plain text.
		assertEquals("Amiodarone", ((TextView) drug.findViewById(R.id.drugTitleText)).getText().toString());
		assertTrue(app.screenText().contains("Drug information in this stand-in is sample text"));
		for (int[] section : SECTIONS) {
			drug.findViewById(section[0]).performClick();
			// The loop leaves every section closed, which the openRow calls below rely on.
			assertEquals(View.VISIBLE, drug.findViewById(section[1]).getVisibility());
			drug.findViewById(section[0]).performClick();
			assertEquals(View.GONE, drug.findViewById(section[1]).getVisibility());
		}
		drug.findViewById(R.id.comorbidityClickable).performClick();
		// Runs of whitespace become single spaces and the ends are trimmed, so the check ignores
		// how the section's HTML text breaks its lines.
		assertEquals("Thyroid disease Can cause hypo- or hyperthyroidism. Monitoring Check TSH every 6 months.",
			((TextView) drug.findViewById(R.id.comorbidityWebView)).getText().toString().trim().replaceAll("\\s+", " "));
		// Each interaction row's text is followed by a comma, so four rows give four commas, in
		// list order.
		String rows = "";
		ViewGroup interactions = (ViewGroup) drug.findViewById(R.id.interactionsLayout);
		for (int i = 0; i < interactions.getChildCount(); i++)
			rows += ((TextView) interactions.getChildAt(i).findViewById(R.id.textView)).getText() + ",";
		assertEquals("Apixaban (Minor),Propranolol (Moderate),Sofosbuvir (Major),Warfarin (Major),", rows);

		String url = openRow(app, drug, R.id.interactionsClickable, R.id.interactionsLayout);
		// The first interaction row opens the interaction page with its ids as query parameters;
		// the session id differs per run, so only the prefix and the Title suffix are checked.
		assertTrue(url, url.startsWith(base() + "drugs/amiodarone.aspx?App=true&InteractionId=ix-apixaban-amiodarone&LocalId=100231&McId=mc-100231&SessionId="));
		assertTrue(url, url.endsWith("&Title=Apixaban"));
		// amiodarone(app) opens the drug again, so the education tap lands on a fresh screen with
		// every section closed.
		assertEquals(base() + "education/amiodarone.aspx", openRow(app, amiodarone(app), R.id.educationsClickable, R.id.educationsLayout));

		// The cached drug is shown at once; the service reports a newer version, which is fetched and shown.
		Date newer = new Date(System.currentTimeMillis() / 1000 * 1000);
		// newer holds whole seconds (the integer divide and multiply drop the milliseconds), so
		// its getTime can equal the timestamp read back from the cache below.
		server.touchItem("drug-amiodarone", newer);
		drug = amiodarone(app);
		List<String> log = server.getRequestLog();
		// Only the last two requests are compared: page details must come before content, showing
		// that the newer version was detected and then fetched.
		assertEquals("[InpMobile_GetPageDetails, InpMobile_GetContent]", log.subList(log.size() - 2, log.size()).toString());
		// The Drug cached under its id must now carry the server's new date, exact to the
		// millisecond value of newer.
		assertEquals(newer.getTime(), AppUtils.parseTimestamp(((Drug) AppUtils.loadObject(app.current, "drug-amiodarone")).LastUpdatedDate));
		// A hidden loader and a visible scroll view mean the screen shows the drug instead of
		// waiting on the fetch.
		assertEquals(View.GONE, drug.findViewById(R.id.loadingLayout).getVisibility());
		assertEquals(View.VISIBLE, drug.findViewById(R.id.drugScrollView).getVisibility());
		assertEquals(base() + "media/amiodarone-200mg.png", openRow(app, drug, R.id.imagesClickable, R.id.imagesLayout));
	}
}
