/*
 * Checks that the decision tools resource opens the tools index in the in-app browser with the
 * session parameters. A tool: link loads the tool's page in that same browser, and any other link
 * leaves the app as an external intent.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.Resources;

import org.junit.Test;

/** The decision tools index opens in the in-app browser; its tool: links open in place. */
public class DecisionToolsTest extends DrugsAndToolsBase {
	@Test
	public void toolsIndexAndToolLinks() {
		AppDriver app = loginSubscribed();
		Fragment browser = open(app, Resources.DecisionTools);
		assertTrue(browser instanceof BrowserFragment);
		// Both the index and the tool addresses must start with this query prefix; the session id
		// after it is not checked.
		String ids = "?App=true&LocalId=100231&McId=mc-100231&SessionId=";
		assertTrue(loadedUrl(browser), loadedUrl(browser).startsWith(base() + "Tools.aspx" + ids));

		WebView web = webView(browser);
		// "tool:tools/meld" becomes base() + "tools/meld.aspx" + the same parameters, and the same
		// browser stays on top.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tool:tools/meld"));
		app.settle();
		assertSame(browser, top(app));
		assertTrue(loadedUrl(browser), loadedUrl(browser).startsWith(base() + "tools/meld.aspx" + ids));
		// Any other link goes to the browser.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/"));
		app.settle();
		assertEquals("http://example.org/", app.external.get(0).getDataString());
	}
}
