/*
 * Opens a page so that one page view waits to be uploaded, then taps My Folder while holding the
 * server object's monitor and checks that no URL has loaded yet. After settling, the view has
 * reached the server, and My Folder loads its page with the session parameters. My CME does the
 * same.
 */
package com.zenvelin.inpractice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.MyContentFragment;

import org.junit.Test;

/** My Folder and My CME from the drawer: pending usage is uploaded first, then the page opens. */
public class MyFolderTest extends SettingsBase {
	@Test
	public void myFolderAndMyCmeUploadUsageThenOpenWithSessionParameters() {
		AppDriver app = loginSubscribed();
		((HomeActivity) app.current).showPage("pg-hcv-overview", null, false);
		app.settle();
		// Settling the page alone does not upload the view.
		assertEquals(asList(), server.getPageViews(USER));
		synchronized (server) { // the upload is in flight: nothing is loaded yet
			app.current.findViewById(R.id.myFolderLayout).performClick();
			app.settle(false);
			assertNull(lastUrl(app, MyContentFragment.class));
		}
		app.settle();
		// The upload finished before the page load, since the view is on the server by the time
		// the URL is checked.
		assertEquals(asList("pg-hcv-overview"), server.getPageViews(USER));
		assertEquals(page("MyFolder.aspx?") + sessionParams(), lastUrl(app, MyContentFragment.class));

		app.click(R.id.myCMELayout);
		assertEquals(page("MyCME.aspx?") + sessionParams(), lastUrl(app, MyContentFragment.class));
	}
}
