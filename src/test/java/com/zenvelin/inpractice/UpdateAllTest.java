/*
 * Runs Update all on the settings screen around a change on the server, checking each item's row
 * state through assertState. The middle run is cancelled while its first download is held, and a
 * later full run must complete the update.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Date;

import org.junit.Test;

/** Settings: Update all refreshes an outdated product; cancel stops the batches. */
public class UpdateAllTest extends SettingsBase {
	@Test
	public void settingsUpdateAllRefreshesOutdatedAndCancelStopsIt() throws Exception {
		AppDriver app = loginSubscribed();
		app.click(R.id.settingsLayout);
		updateAll(app);
		app.settle();
		assertState(app, "Hepatology", "downloaded remove");
		assertState(app, "Drugs", "downloaded remove");
		assertState(app, "Calculators", "downloaded remove");

		// Touching the product with the current time makes the server's copy newer, so after the
		// restart its row offers an update.
		server.touchItem(PRODUCT, new Date());
		app = restart(app);
		app.click(R.id.settingsLayout);
		assertState(app, "Hepatology", "update remove");
		int from = server.getRequestLog().size();
		synchronized (server) { // cancelled while the first request is in flight
			updateAll(app);
			assertState(app, "Hepatology", "progress");
			headerLoader(app).performClick();
			app.settle(false);
			confirm(app);
		}
		app.settle();
		// Only the request already in flight was sent, because cancelling stopped the later
		// batches, and the product stays marked for update.
		assertEquals(1, count("InpMobile_GetContent", from));
		assertEquals(View.GONE, headerLoader(app).getVisibility());
		assertState(app, "Hepatology", "update remove");

		updateAll(app);
		app.settle();
		assertState(app, "Hepatology", "downloaded remove");
	}
}
