/*
 * Records a page view and a bookmark, then stops the server so the upload fails. A new server is
 * started and the app restarted to check that the kept session arrives. The new server begins
 * empty, so the user's subscription is granted again before the restart, and the page views and
 * bookmarks it reports can only come from that upload.
 */
package com.zenvelin.inpractice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.MyContentFragment;
import com.zenvelin.inpractice.stub.StubServer;

import java.util.Date;

import org.junit.Test;

/** Usage log: page views and bookmarks are uploaded a session a request; a failed upload waits. */
public class UsageLogTest extends SettingsBase {
	@Test
	public void failedUploadKeepsTheSessionForTheNextStart() throws Exception {
		AppDriver app = loginSubscribed();
		((HomeActivity) app.current).showPage("pg-hcv-overview", null, false);
		app.settle();
		app.click(R.id.bookmarkImage);

		server.stop(); // the service is out of reach: My Folder's upload fails
		app.click(R.id.myFolderLayout);
		assertNotNull(app.dialog());
		assertNull(lastUrl(app, MyContentFragment.class));

		server = new StubServer().start(); // back, at another address
		System.setProperty("inpractice.service.url", server.getBaseUrl());
		// One day ahead in milliseconds is 24 × 3600 × 1000 = 86,400,000. The 24L keeps the
		// product in long arithmetic.
		server.grantSubscription(USER, PRODUCT, new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
		app = restart(app);
		assertEquals(HomeActivity.class, app.current.getClass());
		assertEquals(asList("pg-hcv-overview"), server.getPageViews(USER));
		assertEquals(asList("pg-hcv-overview"), server.getBookmarks(USER));
		// The kept session, read back from the device in the new process, in one request.
		assertEquals(1, count("InpMobile_ProcessMobileFile", 0));
	}
}
