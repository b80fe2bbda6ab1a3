/*
 * Checks the content viewer. An About item's HTML is shown with its relative image paths made
 * absolute on the production address, and opening another item from a link replaces what the same
 * viewer shows, including its title. An expert insight loads its web address rather than HTML
 * data.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.ContentFragment;

import org.junit.Test;

/** Content viewer: an About item's HTML with its images made absolute, the next item in place, an insight's web page. */
public class ContentViewerTest extends ContentBase {
	@Test
	public void contentViewerShowsHtmlAndImageVariant() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		// as the About list opens its items: the image variant
		home.showContent("about-credits", null, true);
		app.settle();
		ContentFragment content = top(app, ContentFragment.class);
		// The image path in the item's HTML is rewritten to start at the production URL.
		assertTrue(shadowOf(webView(content, R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("<img src=\"" + ContentManager.getProductionUrl() + "~/media/about-logo.png\">"));
		// as search results and links open items: the viewer on top shows the next one
		home.showContent("about-terms", null, false);
		app.settle();
		// The same ContentFragment object, captured earlier, now holds the next item, which shows
		// that the viewer was reused rather than a new one stacked.
		assertTrue(shadowOf(webView(content, R.id.webView)).getLastLoadDataWithBaseURL().data.startsWith("<h3>Terms of Use</h3>"));
		// The title is a web view as well, loaded with the item's title in bold markup.
		assertEquals("<b>Terms of Use</b>", shadowOf(webView(content, R.id.titleText)).getLastLoadDataWithBaseURL().data);
		// an expert insight shows its web page
		home.showContent("ei-cirrhosis-nutrition", null, false);
		app.settle();
		assertEquals(ContentManager.getProductionAddress("insights/cirrhosis-nutrition"), shadowOf(webView(content, R.id.webView)).getLastLoadedUrl());
	}
}
