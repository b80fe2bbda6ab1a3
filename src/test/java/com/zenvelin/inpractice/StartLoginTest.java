/*
 * Runs the launch and login flows end to end against a local service whose replies each test sets
 * up, checking which activity is current and what text it shows. Before logging in, tests change
 * the server's settings: app version, EULA, subscriptions and the specialty flag. Two static
 * helpers fetch a page over HTTP and pull a link out of its HTML, so the EULA test can follow the
 * same chain of pages a browser would. expireSyncWindow zeroes StartupManager's last sync time so
 * the next start syncs again, and other test classes reuse it.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.activities.SplashActivity;
import com.zenvelin.inpractice.data.StartupManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Start, login and sync jobs, from the launcher against the service stand-in. */
public class StartLoginTest extends AppTest {
	/**
	 * Resolves a string resource through the current activity, so assertions compare against the
	 * text the app displays.
	 */
	String text(AppDriver app, int id) {
		return app.current.getString(id);
	}

	@Test
	public void startOpensLoginThenHomeOnceLoggedIn() {
		AppDriver app = start();
		assertTrue(app.current instanceof LoginActivity);
		app = loginSubscribed();
		assertTrue(app.current instanceof HomeActivity);
		assertEquals("Jane Smith", ((TextView) app.current.findViewById(R.id.userText)).getText().toString());
		// With a saved login the launcher goes straight home.
		assertTrue(start().current instanceof HomeActivity);
	}

	@Test
	public void wrongPasswordShowsLoginError() {
		AppDriver app = login(USER, "wrong");
		assertTrue(app.current instanceof LoginActivity);
		assertTrue(app.screenText().contains(text(app, R.string.login_error)));
		// Empty credentials take the same error path as a wrong password.
		app = login("", "");
		assertTrue(app.current instanceof LoginActivity);
		assertTrue(app.screenText().contains(text(app, R.string.login_error)));
	}

	@Test
	public void noSubscriptionKeepsLoginWithNoEntitlements() {
		// Plain login, not loginSubscribed: the account has no product, so the user stays on the
		// login screen and the loading layout must be hidden rather than left showing.
		AppDriver app = login(USER, PASSWORD);
		assertTrue(app.current instanceof LoginActivity);
		assertTrue(app.screenText().contains(text(app, R.string.no_entitlements)));
		assertEquals(View.GONE, app.current.findViewById(R.id.loadingLayout).getVisibility());
	}

	@Test
	public void outdatedAppIsToldAndLeaves() {
		// A server version above the app's own brings up the old-version notice, and confirming
		// that notice must finish the activity.
		server.setAppVersion("99.0.0");
		AppDriver app = loginSubscribed();
		assertTrue(app.screenText().contains(text(app, R.string.application_old_version)));
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void eulaShowsInBrowserAndRedirectRestartsStartup() throws Exception {
		server.setEulaRequired(true);
		AppDriver app = loginSubscribed();
		assertTrue(app.current instanceof LoginActivity);
		WebView web = (WebView) app.current.findViewById(R.id.webView);
		String eula = shadowOf(web).getLastLoadedUrl();
		assertTrue(eula, eula.contains("Eula.aspx?App=true&LocalId=100231&McId=mc-100231"));
		// The user accepts as the page's link would, and the service then redirects.
		String accept = link(get(eula), "EulaAccept");
		String back = link(get(accept), "Return");
		// A true return means the app's WebView client handles the Return link itself instead of
		// loading it, and that restarts startup and ends on HomeActivity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
		app.settle();
		assertTrue(app.current instanceof HomeActivity);
	}

	@Test
	public void upgradeFlagShowsItsNotice() {
		server.setSpecialtyFlag(true, "Now by specialty");
		AppDriver app = loginSubscribed();
		assertTrue(app.screenText().contains("Now by specialty"));
	}

	@Test
	public void forgotPasswordAndNotRegisteredOpenTheirPages() {
		AppDriver app = start();
		app.click(R.id.forgotPasswordText);
		app.click(R.id.notRegisteredText);
		// Both links leave the app as ACTION_VIEW intents, recorded in order in app.external.
		assertEquals(2, app.external.size());
		assertEquals(Intent.ACTION_VIEW, app.external.get(0).getAction());
		assertTrue(app.external.get(0).getDataString().endsWith("ForgotPassword.aspx"));
		assertTrue(app.external.get(1).getDataString().endsWith("My-Subscriptions.aspx"));
	}

	@Test
	public void endedSubscriptionRemovesProductAndReportsIt() throws Exception {
		AppDriver app = loginSubscribed();
		// An end date one second in the past makes the subscription already expired. The sync
		// window must be cleared as well, or the restart would skip the sync that notices the
		// loss.
		server.grantSubscription(USER, PRODUCT, new Date(System.currentTimeMillis() - 1000));
		expireSyncWindow();
		app = start();
		assertTrue(app.current instanceof HomeActivity);
		assertTrue(app.screenText(), app.screenText().contains(String.format(text(app, R.string.lost_tocs_message), "Hepatology")));
		// The product's saved file, named by its id, must be gone from app storage once the loss
		// is reported.
		assertFalse(app.current.getFileStreamPath(PRODUCT).exists());
	}

	static void expireSyncWindow() throws Exception {
		setStatic(StartupManager.class, "lastSyncTime", 0L);
	}

	/**
	 * Reads the whole response body as UTF-8. Try-with-resources closes the stream even if reading
	 * fails.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Finds the first href whose value contains page, failing with the HTML as the message if
	 * there is none, and unescapes &amp; so the query string can be requested. For example,
	 * href="x/EulaAccept.aspx?a=1&amp;b=2" with page EulaAccept gives x/EulaAccept.aspx?a=1&b=2.
	 * page goes into the pattern unquoted, so it must hold no regex metacharacters.
	 */
	static String link(String html, String page) {
		Matcher m = Pattern.compile("href=\"([^\"]*" + page + "[^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1).replace("&amp;", "&");
	}
}
