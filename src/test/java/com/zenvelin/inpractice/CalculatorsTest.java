/*
 * Checks that the calculator list opens from the cached copy fetched at startup, without a new
 * request, and lists the tools in order. Tapping the first row opens the content viewer with the
 * tool's HTML, and the disclaimer link in it leaves the app as an external intent.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.zenvelin.inpractice.fragments.CalculatorsFragment;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.Resources;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The calculator list from the cache the startup downloaded; a tool opens in the content viewer. */
public class CalculatorsTest extends DrugsAndToolsBase {
	@Test
	public void toolListAndViewer() {
		AppDriver app = loginSubscribed();
		// The request count taken before opening is compared after opening, so any fetch made by
		// the list screen would fail the test.
		int requests = server.getRequestLog().size();
		Fragment screen = open(app, Resources.Calculators);
		assertTrue(screen instanceof CalculatorsFragment);
		assertEquals(requests, server.getRequestLog().size());
		assertTrue(app.screenText().contains("MELD Score\nChild-Pugh Score\nCHA2DS2-VASc Score\nFIB-4 Index\n"));

		// Row 0 is the first tool in the list, MELD Score.
		Fragment viewer = tapRow(app, R.id.listView, 0);
		assertTrue(viewer instanceof ContentFragment);
		WebView web = webView(viewer);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// The HTML is loaded with base() as its base URL, so relative links in the tool resolve
		// against that address.
		assertEquals(base(), page.baseUrl);
		assertTrue(page.data.startsWith("<h3>MELD Score</h3>"));
		// Only the disclaimer link leaves the tool, to the browser.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "medcalcdisclaimer.aspx"));
		app.settle();
		assertEquals(base() + "medcalcdisclaimer.aspx", app.external.get(0).getDataString());
	}
}
