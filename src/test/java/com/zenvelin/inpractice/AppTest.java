package com.zenvelin.inpractice;

import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvelin.inpractice.activities.SplashActivity;
import com.zenvelin.inpractice.stub.StubServer;

import com.zenvelin.inpractice.data.Bookmarks;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SettingsFragment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the job tests: each test gets the service stand-in on loopback and starts the app from
 * its launcher, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String USER = "jsmith";
	public static final String PASSWORD = "liver2024";
	public static final String PRODUCT = "prod-hepatology";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Reset comes first, so that static values left by the previous test in the same class
		// loader are gone before any app code runs again.
		resetAppState();
		server = new StubServer().start();
		System.setProperty("inpractice.service.url", server.getBaseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Robolectric keeps the app's classes, and so their static state, from one test to the next:
	 * each test starts as a freshly started process would.
	 */
	static void resetAppState() throws Exception {
		// 0L is boxed to a Long, and reflection unboxes it into the long field; passing null here
		// would make Field.set throw IllegalArgumentException.
		setStatic(StartupManager.class, "lastSyncTime", 0L);
		// These fields are set to null, but the lists below are cleared in place, so any holder of
		// those list references sees them empty; each list field must be non-null, or clear()
		// throws.
		for (String name : new String[] { "verificationResponse", "initResponse", "loginResponse", "sessionId", "batchHandler", "drugReference", "calculators" })
			setStatic(ContentManager.class, name, null);
		for (String name : new String[] { "tocs", "funders", "endorsers", "partners", "providers", "supporters", "history" })
			((List<?>) getStatic(ContentManager.class, name)).clear();
		setStatic(Bookmarks.class, "bookmarks", null);
		setStatic(PlayerPianoManager.class, "sessions", null);
		BrowserFragment.pageOpened = false;
		SettingsFragment.isVisible = false;
	}

	/**
	 * getDeclaredField sees only fields declared on owner itself, not inherited ones, and a wrong
	 * name throws NoSuchFieldException, which fails the test; the null receiver works because the
	 * fields are static.
	 */
	static Object getStatic(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected AppDriver start() {
		return AppDriver.launch(SplashActivity.class);
	}

	/** The app is closed and started again later in a new process, on the same device data. */
	protected AppDriver restart(AppDriver old) throws Exception {
		// The old activity goes through pause, stop and destroy in the platform's order, and then
		// static state is reset as a fresh process would have it; files written on the device are
		// not touched, so the new launch sees the same device data.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(old.current);
		instrumentation.callActivityOnStop(old.current);
		instrumentation.callActivityOnDestroy(old.current);
		resetAppState();
		return start();
	}

	protected AppDriver login(String user, String password) {
		// The activity current after launch must show the login form; if it does not, findViewById
		// returns null and the casts below throw.
		AppDriver app = start();
		((EditText) app.current.findViewById(R.id.usernameEdit)).setText(user);
		((EditText) app.current.findViewById(R.id.passwordEdit)).setText(password);
		app.click(R.id.loginButton);
		return app;
	}

	/** Taps the resource's row in the home screen's resources list, as the user would. */
	protected static void tapResource(AppDriver app, Resources resource) {
		// Items are matched by identity (==), so the adapter must hold the Resources constants
		// themselves; every matching row is clicked, and when no row matches nothing happens and
		// the test fails at a later assertion.
		ListView list = (ListView) app.current.findViewById(R.id.contentList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == resource)
				list.performItemClick(null, i, i);
	}

	/** Taps the resource's row, then settles. */
	protected static void openResource(AppDriver app, Resources resource) {
		tapResource(app, resource);
		app.settle();
	}

	/** Grants the test user a subscription through the stand-in, then logs in: the app opens home. */
	protected AppDriver loginSubscribed() {
		// The expiry is one year ahead: 365 * 24 * 3600 * 1000 = 31,536,000,000 ms. The L suffix
		// keeps the product in long, because int arithmetic would overflow past about 2.1e9.
		server.grantSubscription(USER, PRODUCT, new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		return login(USER, PASSWORD);
	}
}
