/*
 * Helpers shared by the content tests. They flatten the visible text under a view, settle past the
 * browser's delayed first load, tap a row by its label, and fetch the newest fragment of a class
 * from the home activity. They also reach a fragment's web view and check a view's visibility.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvelin.inpractice.activities.HomeActivity;

import java.time.Duration;

/** Helpers of the content job tests; each job runs in its own class, from the launcher and login. */
public abstract class ContentBase extends AppTest {

	/** Texts of the visible text views under view. */
	protected static String text(View view) {
		// A view that is not visible contributes nothing, and neither does anything beneath it.
		// For example, a layout holding a visible "A" and a GONE "B" gives "A\n".
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Text views with empty text add nothing, so no blank lines appear in the result.
		String out = view instanceof TextView && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out += text(((ViewGroup) view).getChildAt(i));
		return out;
	}

	/** Runs the app on past the browser's delayed first load. */
	protected static void settleLoad(AppDriver app) {
		// idleFor moves Robolectric's main-looper clock 300 ms forward, which runs the delayed
		// first load before the usual settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		app.settle();
	}

	/** Taps the visible row labelled label (the text or the touch area around it). */
	protected static void tap(AppDriver app, View root, String label) {
		View view = AppDriver.find(root, label);
		// The climb goes up from the matched text to the first ancestor with a click listener, so
		// the label must sit inside a clickable row.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		app.settle();
	}

	/** The last added fragment of that class (HomeActivity.findFragment), asserted present. */
	protected static <T extends Fragment> T top(AppDriver app, Class<T> type) {
		// The class's simple name is the failure message when no such fragment has been added.
		T fragment = type.cast(((HomeActivity) app.current).findFragment(type));
		assertNotNull(type.getSimpleName(), fragment);
		return fragment;
	}

	protected static WebView webView(Fragment fragment, int id) {
		return (WebView) fragment.getView().findViewById(id);
	}

	protected static boolean shown(Fragment fragment, int id) {
		return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}
}
