/*
 * Launches the app against a freshly started local server for a manual run. It can fill in and
 * submit the login form from system properties, then prints the current activity and the screen
 * text and writes a screenshot. The server's base URL is published in inpractice.service.url
 * before the launch, so the app talks to that server.
 */
package com.zenvelin.inpractice;

import android.widget.EditText;

import com.zenvelin.inpractice.activities.SplashActivity;
import com.zenvelin.inpractice.stub.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the service stand-in and the app's launcher in Robolectric,
 * logs in when -Dlogin.user and -Dlogin.password are given, prints the screen's texts and saves a
 * screenshot to target/start.png. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer().start();
		System.setProperty("inpractice.service.url", server.getBaseUrl());
		try {
			AppDriver app = AppDriver.launch(SplashActivity.class);
			String user = System.getProperty("login.user");
			if (user != null) {
				((EditText) app.current.findViewById(R.id.usernameEdit)).setText(user);
				((EditText) app.current.findViewById(R.id.passwordEdit)).setText(System.getProperty("login.password", ""));
				app.click(R.id.loginButton);
			}
			System.out.println("== Screen: " + app.current.getClass().getSimpleName());
			System.out.print(app.screenText());
			app.screenshot(new File("target/start.png"));
			System.out.println("== Screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}
}
