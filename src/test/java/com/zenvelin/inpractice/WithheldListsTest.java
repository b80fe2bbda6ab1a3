/*
 * Revokes the product on the server and marks the drug database and the calculator list changed.
 * It then forces two full syncs by zeroing the last sync time and pausing and resuming the
 * activity. Each list screen must then end with the authorization error dialog. After OK,
 * HomeFragment must be back on top and neither list stored on the device.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;

import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.fragments.HomeFragment;
import com.zenvelin.inpractice.fragments.Resources;

import java.util.Date;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;

/**
 * The drug and calculator lists when the service withholds them: the subscription ended, the
 * next sync (the user comes back after the 20-minute window) downloads an empty drug database
 * and calculator list, and each screen gives the authorization error and goes back.
 */
public class WithheldListsTest extends DrugsAndToolsBase {
	/**
	 * Confirms the open AlertDialog and lets the work it starts finish.
	 */
	static void pressOk(AppDriver app) {
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	/** The user leaves the app and comes back after the 20-minute sync window: a full sync runs. */
	static void comeBackLater(AppDriver app) throws Exception {
		// With lastSyncTime at zero, the next resume falls outside the window, so a pause and a
		// resume are enough to start a full sync.
		setStatic(StartupManager.class, "lastSyncTime", 0L);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(app.current);
		instrumentation.callActivityOnResume(app.current);
		app.settle();
	}

	@Test
	public void emptyListsGiveAuthorizationError() throws Exception {
		AppDriver app = loginSubscribed();
		server.revokeSubscription(USER, PRODUCT);
		server.touchItem("drug-database", new Date());
		server.touchItem("calculator-tools", new Date());
		comeBackLater(app);
		assertTrue(app.screenText().contains("no longer available: Hepatology"));
		pressOk(app);
		// That sync kept the lists it had read before the download; the next one reads the empty ones.
		comeBackLater(app);

		for (Resources resource : new Resources[] { Resources.DrugReference, Resources.Calculators }) {
			open(app, resource);
			// The dialog's title, body and button must be the last lines on screen, so the list
			// shows nothing after them.
			assertTrue(resource + app.screenText(), app.screenText().endsWith(
				app.current.getString(R.string.authorization_error_title) + "\n" + app.current.getString(R.string.authorization_error_body) + "\nOK\n"));
			pressOk(app);
			assertTrue(top(app) instanceof HomeFragment);
		}
		assertNull(AppUtils.loadObject(app.current, "drug-database"));
		assertNull(AppUtils.loadObject(app.current, "calculator-tools"));
	}
}
