/*
 * Launches the splash screen with the service URL pointed at a port where nothing listens, and
 * checks that the splash stays up and shows the bad-start error text.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertTrue;

import com.zenvelin.inpractice.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherWithoutServiceShowsBadStart() {
		// Nothing listens on port 1: the splash's initialize request fails and it says so.
		System.setProperty("inpractice.service.url", "http://127.0.0.1:1/mobileservice/");
		// The property is set before launch, so the splash's first request already goes to the
		// dead address.
		AppDriver app = AppDriver.launch(SplashActivity.class);
		assertTrue(app.current instanceof SplashActivity);
		assertTrue(app.screenText(), app.screenText().contains(app.current.getString(R.string.error_bad_start_body)));
	}
}
