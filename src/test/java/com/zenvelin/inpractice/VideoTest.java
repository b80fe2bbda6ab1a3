/*
 * Opens My Folder in HomeActivity's in-app browser, hands its WebView client a bookmark: link as
 * if it were tapped, and checks that VideoActivity plays the matching media file. The expected URI
 * is the server base with the mobileservice/ segment removed, followed by the media path.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.VideoView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.VideoActivity;
import com.zenvelin.inpractice.data.ContentManager;

import org.junit.Test;

/** Video: a video link in the in-app browser (My Folder) opens VideoActivity on the item's URL. */
public class VideoTest extends ContentBase {
	@Test
	public void videoOpensItsUrl() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.openUrl(ContentManager.getMyFolderUrl());
		settleLoad(app);
		WebView web = webView(top(app, com.zenvelin.inpractice.fragments.MyContentFragment.class), R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ContentManager.getMyFolderUrl()));
		// A true return means the client handled the link itself and opened the video screen
		// instead of loading the link in the WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bookmark:vid-hcv-counselling"));
		app.settle();
		assertTrue(app.current instanceof VideoActivity);
		VideoView video = (VideoView) app.current.findViewById(R.id.videoView);
		assertEquals(server.getBaseUrl().replace("mobileservice/", "") + "media/hcv-counselling.mp4", shadowOf(video).getVideoURIString());
	}
}
