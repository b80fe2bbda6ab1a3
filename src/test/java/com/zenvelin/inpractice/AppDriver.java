/*
 * Test helper that drives the app under Robolectric. launch builds the first activity. settle then
 * repeatedly idles the main looper, runs started services through runService, and makes each
 * started app activity the current one. Starts that do not name an app class go into external. The
 * loop ends after a quiet spell or after 30 s of real time. The remaining helpers read visible
 * text, find views by text, save screenshots, recreate the activity and click views, and the last
 * two each finish with settle.
 */
package com.zenvelin.inpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric as Android would: started activities are created, started services
 * are handed to their IntentService, and posted work and broadcasts are run until the app is quiet.
 */
public final class AppDriver {
	/**
	 * The newest activity built. It is replaced whenever settle sees a started app activity.
	 */
	public Activity current;
	/**
	 * Controller of current, used by rotate.
	 */
	private ActivityController<? extends Activity> controller;
	/** Intents the app started for other apps (browser, chooser, ...). */
	public final List<Intent> external = new ArrayList<>();
	/** Services the app started, in order. */
	public final List<Intent> services = new ArrayList<>();

	public static AppDriver launch(Class<? extends Activity> launcher) {
		AppDriver driver = new AppDriver();
		// setup() drives the activity to resumed and visible before settling starts.
		driver.controller = Robolectric.buildActivity(launcher).setup();
		driver.current = driver.controller.get();
		driver.settle();
		return driver;
	}

	/** Runs the app until nothing happens for a while (or 30 s pass). */
	public void settle() {
		settle(true);
	}

	/** As settle(), but with waitForRequests false it does not wait for requests in flight. */
	public void settle(boolean waitForRequests) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Counts consecutive rounds with no work.
		int quiet = 0;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			boolean worked = false;
			// Each round moves the looper clock on 50 ms and runs whatever falls due. A 500 ms
			// postDelayed, such as the scroll, runs after ten rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent service;
			while ((service = app.getNextStartedService()) != null) {
				services.add(service);
				// Services run to completion on this thread. Anything they post or broadcast is
				// picked up in the next round.
				runService(service);
				worked = true;
			}
			Intent next;
			while ((next = app.getNextStartedActivity()) != null) {
				worked = true;
				Class<? extends Activity> cls = appActivity(next);
				if (cls == null) {
					external.add(next);
				} else {
					// Only the newest activity is driven; earlier ones are left as they were.
					controller = Robolectric.buildActivity(cls, next).setup();
					current = controller.get();
				}
			}
			// Quiet for 20 rounds: a second of the main looper's time and 400 ms or more of real time.
			if (worked || (waitForRequests && requestsRunning())) {
				quiet = 0;
			} else if (++quiet >= 20) {
				break;
			}
			// The short real sleep gives worker threads time to progress between rounds.
			sleep(20);
		}
		// Runs whatever is still due at the current clock before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> appActivity(Intent intent) {
		if (intent.getComponent() == null)
			return null;
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void runService(Intent intent) {
		try {
			Class cls = Class.forName(intent.getComponent().getClassName());
			IntentService service = (IntentService) Robolectric.buildIntentService(cls, intent).create().get();
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** True while app code runs on another thread (the request worker, a task, a loader). */
	private static boolean requestsRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread())
				continue;
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.zenvelin.inpractice.") && !name.startsWith("com.zenvelin.inpractice.stub."))
					return true;
			}
		}
		return false;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the settle loop itself
			// continues.
			Thread.currentThread().interrupt();
		}
	}

	/** The showing dialog, if any. */
	public Dialog dialog() {
		// Only the most recently created dialog is considered, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Texts of the visible views of the screen, the showing dialog's last. */
	public String screenText() {
		StringBuilder out = new StringBuilder();
		collect(current.getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog != null)
			collect(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	/**
	 * Depth first. A view that is not VISIBLE is skipped together with all its children, and each
	 * non-empty text is followed by a newline.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}

	/** The visible text view (not an edit box) showing the text under view, depth first, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Text is compared through toString, so spans are ignored. EditText is left out so typed
		// input is not matched.
		if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public void screenshot(File file) throws Exception {
		View decor = current.getWindow().getDecorView();
		// A view that has not been laid out has zero width or height, which createBitmap rejects,
		// so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// file must have a parent path, because getParentFile() is dereferenced.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The device turns: the screen is saved, destroyed and created again from what it saved. */
	public void rotate() {
		current = controller.recreate().get();
		// Lets the new activity finish any loads it starts.
		settle();
	}

	public void click(int id) {
		// Looks in the current activity first, then in the showing dialog.
		View view = current.findViewById(id);
		if (view == null && dialog() != null)
			view = dialog().findViewById(id);
		// An id found in neither place leaves view null, so this throws and fails the test.
		view.performClick();
		settle();
	}
}
