/*
 * Checks the settings download flow. Download fetches a product's content while its row and the
 * header loader show progress, then the row reads downloaded, every content id is stored, and only
 * one GetContent request was made. Remove, after confirmation, deletes those files. A second test
 * checks that the screen still follows a download after a pause and resume.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Instrumentation;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvelin.inpractice.data.ContentManager;

import java.util.ArrayList;

import org.junit.Test;

/** Settings: Download fetches a product in batches with progress; Remove deletes it. */
public class DownloadTest extends SettingsBase {
	@Test
	public void settingsDownloadsAProductWithProgressThenRemovesIt() {
		AppDriver app = loginSubscribed();
		app.click(R.id.settingsLayout);
		assertState(app, "Hepatology", "download");
		// The first table of contents' ids are taken before downloading, so the stored files can
		// be checked after the download and again after removal.
		ArrayList<String> ids = ContentManager.getTocsCopy().get(0).getGUIDsList(app.current);
		int from = server.getRequestLog().size();
		synchronized (server) { // the stand-in holds its answer: the batch is in flight
			row(app, "Hepatology").findViewById(R.id.downloadLayout).performClick();
			app.settle(false);
			assertState(app, "Hepatology", "progress");
			assertEquals(View.VISIBLE, headerLoader(app).getVisibility());
		}
		app.settle();
		assertState(app, "Hepatology", "downloaded remove");
		// Downloading Hepatology leaves the other products untouched.
		assertState(app, "Drugs", "download");
		assertState(app, "Calculators", "download");
		assertEquals(View.GONE, headerLoader(app).getVisibility());
		// One request means all of the product's ids fit in a single 50-id GetContent call.
		assertEquals(1, count("InpMobile_GetContent", from));
		for (String id : ids)
			assertNotNull(id, AppUtils.loadObject(app.current, id));

		row(app, "Hepatology").findViewById(R.id.removeLayout).performClick();
		app.settle();
		// Remove asks for confirmation first; the files go only after it is confirmed.
		confirm(app);
		app.settle();
		assertState(app, "Hepatology", "download");
		for (String id : ids)
			assertNull(id, AppUtils.loadObject(app.current, id));
	}

	@Test
	public void settingsStillFollowADownloadAfterTheScreenWasOff() {
		AppDriver app = loginSubscribed();
		app.click(R.id.settingsLayout);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming the settings screen before the download must leave it still
		// updating its rows when the download completes.
		instrumentation.callActivityOnPause(app.current);
		instrumentation.callActivityOnResume(app.current);
		app.settle();
		row(app, "Hepatology").findViewById(R.id.downloadLayout).performClick();
		app.settle();
		assertState(app, "Hepatology", "downloaded remove");
	}
}
