/*
 * Opens a page so it is cached, then gives it a newer date on the server and reopens it; the
 * refresh banner must appear. Tapping refresh hides the banner, shows the content and replaces the
 * cached LastUpdatedDate.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.fragments.PageFragment;

import org.junit.Test;

/** A page whose cached copy is older than the service's shows the refresh banner; refresh reloads it. */
public class OutdatedPageTest extends ContentBase {
	@Test
	public void outdatedPageShowsRefreshAndReloads() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.showPage("pg-hcv-screening", null, false);
		app.settle();
		// Read from the local cache under the page id, which the first open stored.
		String before = ((ContentItem) AppUtils.loadObject(home, "pg-hcv-screening")).LastUpdatedDate;
		// The server's date becomes now, later than the cached copy's.
		server.touchItem("pg-hcv-screening", new java.util.Date());
		home.showPage("pg-hcv-screening", null, false);
		app.settle();
		PageFragment page = top(app, PageFragment.class);
		assertTrue(shown(page, R.id.refreshLayout));
		app.click(R.id.refreshLayout);
		assertFalse(shown(page, R.id.refreshLayout));
		assertTrue(shown(page, R.id.contentLayout));
		String after = ((ContentItem) AppUtils.loadObject(home, "pg-hcv-screening")).LastUpdatedDate;
		assertFalse(before.equals(after));
	}
}
