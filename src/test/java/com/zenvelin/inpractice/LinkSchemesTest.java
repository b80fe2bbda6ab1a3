/*
 * Feeds each link scheme straight to the browser's WebViewClient, as the WebView would for a
 * tapped link, and checks which screen opens, which links go to the outside browser and which load
 * in place. follow asserts that the client claimed the URL, settles, and reads the content id of
 * the newest screen of the expected class. The fields app and web hold the driver and the web view
 * being fed; web is reassigned whenever a new browser screen opens. Later steps change behaviour
 * inside the decision tools browser and end on the search scheme.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.BaseFragment;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.GraphicFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SearchFragment;
import com.zenvelin.inpractice.fragments.SwipeEnabledFragment;

import org.junit.Test;

/** The in-app browser's link schemes, each as the WebView hands a tapped link to its client. */
public class LinkSchemesTest extends ContentBase {
	AppDriver app;
	WebView web;

	/**
	 * Needs web to be set first. If shouldOverrideUrlLoading returns false, meaning the WebView
	 * would load the link itself, the assertion fails with the URL as its message.
	 */
	String follow(String url, Class<? extends BaseFragment> screen) {
		assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		app.settle();
		return top(app, screen).getContentId();
	}

	@Test
	public void schemesOpenTheirScreens() {
		app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.openWebContent(ContentManager.getProductionPageUrl("hepatology/cirrhosis"), false);
		settleLoad(app);
		web = webView(top(app, BrowserFragment.class), R.id.webView);
		// The same bookmark: scheme lands on a GraphicFragment, a PageFragment or, below, a
		// GuidelineFragment depending on the id.
		assertEquals("fig-cirrhosis-stages", follow("bookmark:fig-cirrhosis-stages", GraphicFragment.class));
		assertEquals("pg-hcv-overview", follow("bookmark:pg-hcv-overview", PageFragment.class));
		assertEquals("calc-meld", follow("calculator:calc-meld", ContentFragment.class));
		// the tool's HTML opens only its disclaimer link, in the outside browser
		WebView tool = webView(top(app, ContentFragment.class), R.id.webView);
		// The count is taken first so that the checks below see only intents added by these two
		// links.
		int opened = app.external.size();
		assertTrue(shadowOf(tool).getWebViewClient().shouldOverrideUrlLoading(tool, ContentManager.getProductionUrl() + "x/medcalcdisclaimer.aspx"));
		// Both links are claimed, yet only one outside intent follows, so the tool's client drops
		// the other. The URL it opens also loses the x/ segment of the tapped one.
		assertTrue(shadowOf(tool).getWebViewClient().shouldOverrideUrlLoading(tool, ContentManager.getProductionUrl() + "other.aspx"));
		app.settle();
		assertEquals(opened + 1, app.external.size());
		assertEquals(ContentManager.getProductionUrl() + "medcalcdisclaimer.aspx", app.external.get(opened).getDataString());
		assertEquals("gl-fibrosis-2022", follow("bookmark:gl-fibrosis-2022", GuidelineFragment.class));
		assertEquals("gl-hcv-2023", follow("guideline:gl-hcv-2023", GuidelineFragment.class));
		assertEquals("drug-propranolol", follow("drug:drug-propranolol", DrugFragment.class));
		follow("tool:calculators/meld", SwipeEnabledFragment.class);
		settleLoad(app);
		tool = webView(top(app, SwipeEnabledFragment.class), R.id.webView);
		// A tool: link from content loads its production path with getUrlWithSearch applied.
		assertEquals(ContentManager.getUrlWithSearch(ContentManager.getProductionUrl() + "calculators/meld"), shadowOf(tool).getLastLoadedUrl());
		// other links load in place
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ContentManager.getProductionUrl() + "x.aspx"));

		// a link to the service's redirect URL steps back out of the browser
		int depth = home.getSupportFragmentManager().getBackStackEntryCount();
		// Even with a query string added, the redirect URL pops exactly one back-stack entry.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ContentManager.getRedirectUrl() + "?done=1"));
		app.settle();
		assertEquals(depth - 1, home.getSupportFragmentManager().getBackStackEntryCount());
		// the decision tools browser keeps tool: links and sends every other link out
		AppUtils.openResourceSection(home, Resources.DecisionTools); // as the drawer's resources list does
		settleLoad(app);
		web = webView(top(app, BrowserFragment.class), R.id.webView);
		// The decision tools entry starts on the tools index.
		assertEquals(ContentManager.getToolsIndexUrl(), shadowOf(web).getLastLoadedUrl());
		follow("tool:calculators/meld", BrowserFragment.class);
		// Here tool: loads in the same browser at the plain production address, without the search
		// parameters the content browser adds.
		assertEquals(ContentManager.getProductionAddress("calculators/meld"), shadowOf(web).getLastLoadedUrl());
		follow("drug:drug-propranolol", BrowserFragment.class);
		// The drug: URL is handed unchanged to an outside intent, not opened in the app.
		assertEquals("drug:drug-propranolol", app.external.get(app.external.size() - 1).getDataString());
		// search: opens the search screen on the term (its results are SearchAllTest's; not run here)
		home.openWebContent(ContentManager.getProductionPageUrl("hepatology/cirrhosis"), false);
		settleLoad(app);
		web = webView(top(app, BrowserFragment.class), R.id.webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "search:ascites"));
		// Running only the pending fragment transactions is enough to put the search screen on
		// top.
		home.getSupportFragmentManager().executePendingTransactions();
		// The term reaches the search screen through its arguments under the EXTRA_SEARCH_TERM
		// key.
		assertEquals("ascites", top(app, SearchFragment.class).getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM"));
	}
}
