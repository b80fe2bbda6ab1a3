package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.VideoActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager.PianoFile;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment2;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.GraphicFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SpecialtiesFragment;
import com.zenvelin.inpractice.fragments.SpecialtiesFragment2;
import com.zenvelin.inpractice.fragments.WhatsNewFragment;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

public class Issue5ContentViewerTest extends Issue5Test {
	@Test
	public void contentViewerShowsHtmlAndImageVariant() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		// as the About list opens its items: the image variant
		home.showContent("about-credits", null, true);
		app.settle();
		ContentFragment content = top(app, ContentFragment.class);
		assertTrue(shadowOf(webView(content, R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("<img src=\"" + ContentManager.getProductionUrl() + "~/media/about-logo.png\">"));
		// as search results and links open items: the viewer on top shows the next one
		home.showContent("about-terms", null, false);
		app.settle();
		assertTrue(shadowOf(webView(content, R.id.webView)).getLastLoadDataWithBaseURL().data.startsWith("<h3>Terms of Use</h3>"));
		assertEquals("<b>Terms of Use</b>", shadowOf(webView(content, R.id.titleText)).getLastLoadDataWithBaseURL().data);
	}
}
