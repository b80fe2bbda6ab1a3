package com.zenvelin.inpractice;

import android.widget.EditText;

import com.zenvelin.inpractice.activities.SplashActivity;
import com.zenvelin.inpractice.stub.StubServer;

import java.util.Date;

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
		server = new StubServer().start();
		System.setProperty("inpractice.service.url", server.getBaseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected AppDriver start() {
		return AppDriver.launch(SplashActivity.class);
	}

	protected AppDriver login(String user, String password) {
		AppDriver app = start();
		((EditText) app.current.findViewById(R.id.usernameEdit)).setText(user);
		((EditText) app.current.findViewById(R.id.passwordEdit)).setText(password);
		app.click(R.id.loginButton);
		return app;
	}

	/** Grants the test user a subscription through the stand-in, then logs in: the app opens home. */
	protected AppDriver loginSubscribed() {
		server.grantSubscription(USER, PRODUCT, new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		return login(USER, PASSWORD);
	}
}
