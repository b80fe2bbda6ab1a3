/*
 * Checks the in-app browser. A page's More Info link loads the chapter's web address with the
 * session parameters, and a drug: link in the page opens that drug's screen. A second test stacks
 * a tool and a drug over a browser, and then saves the activity state the way the platform does
 * when the app goes to the background.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.SwipeEnabledFragment;

import org.junit.Test;

/** In-app browser: a page's More Info opens the chapter's web page with the session parameters; a drug: link opens the drug. */
public class BrowserTest extends ContentBase {
	@Test
	public void browserLoadsSessionUrlAndFollowsLinks() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.showPage("pg-cirrhosis-varices", null, false);
		app.settle();
		app.click(R.id.moreInfoText); // the chapter's web page
		// settleLoad is used rather than settle because the browser's first load is posted with a
		// delay.
		settleLoad(app);
		WebView web = webView(top(app, BrowserFragment.class), R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(ContentManager.getProductionUrl() + "hepatology/cirrhosis.aspx?App=true&"));
		assertTrue(url, url.contains("LocalId=100231&McId=mc-100231&SessionId=" + ContentManager.getSessionId()));
		// Calling the client's shouldOverrideUrlLoading directly stands in for the user tapping a
		// drug: link in the loaded page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "drug:drug-propranolol");
		app.settle();
		assertEquals("drug-propranolol", top(app, com.zenvelin.inpractice.fragments.DrugFragment.class).getContentId());
	}

	@Test
	public void browserBehindAnotherScreenIsSavedWhenTheAppGoesToTheBackground() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.openWebContent(ContentManager.getProductionPageUrl("hepatology/cirrhosis"), false);
		settleLoad(app);
		WebView web = webView(top(app, BrowserFragment.class), R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tool:calculators/meld");
		settleLoad(app);
		// The drug replaces the tool's browser, which keeps no view on the back stack.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "drug:drug-propranolol");
		app.settle();
		// A new SwipeEnabledFragment is created only to read the class-name tag that the tool's
		// fragment was added under; its null view shows it sits on the back stack without a view.
		assertEquals(null, home.getSupportFragmentManager().findFragmentByTag(new SwipeEnabledFragment().getClassName()).getView());
		Bundle state = new Bundle();
		// Saving must complete even with a viewless fragment on the back stack, and the fragments
		// key shows that their state was written into the bundle.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(app.current, state);
		assertTrue(state.containsKey("android:support:fragments"));
	}
}
