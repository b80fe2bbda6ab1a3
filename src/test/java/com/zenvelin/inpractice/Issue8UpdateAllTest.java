package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Date;

import org.junit.Test;

/** Settings: Update all refreshes an outdated product; cancel stops the batches. */
public class Issue8UpdateAllTest extends Issue8Base {
	@Test
	public void settingsUpdateAllRefreshesOutdatedAndCancelStopsIt() throws Exception {
		AppDriver app = loginSubscribed();
		app.click(R.id.settingsLayout);
		updateAll(app);
		app.settle();
		assertEquals("downloaded remove", state(app, "Hepatology"));
		assertEquals("downloaded remove", state(app, "Drugs"));
		assertEquals("downloaded remove", state(app, "Calculators"));

		server.touchItem(PRODUCT, new Date());
		app = restart(app);
		app.click(R.id.settingsLayout);
		assertEquals("update remove", state(app, "Hepatology"));
		synchronized (server) {
			updateAll(app);
			headerLoader(app).performClick();
			app.settle(false);
			confirm(app);
		}
		app.settle();
		assertEquals(View.GONE, headerLoader(app).getVisibility());
		assertEquals("update remove", state(app, "Hepatology"));

		updateAll(app);
		app.settle();
		assertEquals("downloaded remove", state(app, "Hepatology"));
	}
}
