/*
 * Checks StartupManager's sequence and skip rules by reading the service's request log, a list of
 * call names in arrival order. since slices that log from a saved index, so a test can look only
 * at the calls made after a restart. StartLoginTest.expireSyncWindow forces a full sync, and
 * stopping the server forces a step to fail.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.StartupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** StartupManager's rules: step order and skips, the version check, the sync window, failure. */
public class StartupRulesTest extends AppTest {
	List<String> since(int from) {
		List<String> log = server.getRequestLog();
		// The copy detaches the result from the live log, which keeps growing as later requests
		// arrive.
		return new ArrayList<>(log.subList(from, log.size()));
	}

	@Test
	public void stepsRunInOrderAndCurrentDownloadsAreSkipped() throws Exception {
		loginSubscribed();
		List<String> first = since(0);
		List<String> steps = new ArrayList<>(first);
		// Content and What's New downloads can interleave with the steps, so they are removed
		// before the order is compared.
		steps.removeIf(e -> e.equals("InpMobile_GetContent") || e.equals("InpMobile_GetWhatsNew"));
		// The usage log of the session so far is uploaded between verification and the downloads.
		assertEquals(List.of("InpMobile_Initialize", "InpMobile_Login", "InpMobile_MarketVersionVerification",
				"InpMobile_VerifyApplication", "InpMobile_ProcessMobileFile", "InpMobile_UserState"), steps);
		// Autocomplete, drug database, calculators and the product's table of contents.
		assertTrue(first.toString(), Collections.frequency(first, "InpMobile_GetContent") >= 4);
		int mark = server.getRequestLog().size();
		StartLoginTest.expireSyncWindow();
		assertTrue(start().current instanceof HomeActivity);
		List<String> again = since(mark);
		assertTrue(again.toString(), again.contains("InpMobile_UserState"));
		// The second sync must make at least three fewer content downloads than the first, which
		// shows that items already current were skipped.
		assertTrue(again.toString(), Collections.frequency(again, "InpMobile_GetContent") < Collections.frequency(first, "InpMobile_GetContent") - 2);
	}

	@Test
	public void versionIsComparedPartByPart() {
		// 1.0.1 must be reported as newer than the installed app, while 1.0 below is treated as
		// current.
		server.setAppVersion("1.0.1");
		AppDriver app = loginSubscribed();
		assertTrue(app.screenText().contains(app.current.getString(R.string.application_old_version)));
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		// Too few parts count as current.
		server.setAppVersion("1.0");
		assertTrue(login(USER, PASSWORD).current instanceof HomeActivity);
	}

	@Test
	public void syncIsSkippedWithinTwentyMinutes() {
		loginSubscribed();
		int mark = server.getRequestLog().size();
		assertTrue(start().current instanceof HomeActivity);
		List<String> again = since(mark);
		// With the window not cleared, a restart makes neither the version check nor the
		// user-state call.
		assertTrue(again.toString(), !again.contains("InpMobile_MarketVersionVerification") && !again.contains("InpMobile_UserState"));
	}

	@Test
	public void failedStepIsReported() throws Exception {
		AppDriver app = loginSubscribed();
		server.stop();
		StartLoginTest.expireSyncWindow();
		// As HomeActivity does on every resume.
		app.current.startService(new Intent(app.current, StartupManager.class));
		app.settle();
		assertTrue(app.screenText(), app.screenText().contains(app.current.getString(R.string.network_error_updating_content)));
	}
}
