/*
 * Helpers for the home tests. idle moves the main looper's clock on so delayed posts run, and
 * runUntil also runs every service the app starts. clickNavRow, clickText, openDrug and
 * openCirrhosisPage tap as a user would and idle one second after each tap, so the next helper
 * finds the new screen. history and star read the drawer's recent items and its bookmark icon; the
 * other helpers find the header and the drawer.
 */
package com.zenvelin.inpractice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.HistoryItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers of the home tests: the home screen, its drawer and header. */
public abstract class HomeBase extends AppTest {
	/** Lets ms of app time pass (delayed posts run), then settles. */
	static void idle(AppDriver app, long ms) {
		// Moves the clock of Robolectric's paused main looper on by ms, running every post that
		// falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		app.settle();
	}

	/**
	 * Runs the app, services included, until the condition holds (at most 10 s), without waiting
	 * for its requests to be answered.
	 */
	static void runUntil(AppDriver app, BooleanSupplier condition) throws Exception {
		// The deadline uses wall-clock time because the services do their work on real threads,
		// not on looper time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent service;
			// Every service intent started since the last pass is recorded in app.services and run
			// at once; the inner loop drains them all.
			while ((service = shadowOf(app.current.getApplication()).getNextStartedService()) != null) {
				app.services.add(service);
				AppDriver.runService(service);
			}
			// The short real sleep gives background threads time to progress between passes.
			Thread.sleep(20);
		}
	}

	static HomeActivity home(AppDriver app) {
		return (HomeActivity) app.current;
	}

	static String title(AppDriver app) {
		return ((TextView) app.current.findViewById(R.id.headerTitleText)).getText().toString();
	}

	static View nav(AppDriver app) {
		return app.current.findViewById(R.id.navigation_fragment);
	}

	static ListView navList(AppDriver app) {
		return (ListView) nav(app).findViewById(R.id.navList);
	}

	/** Taps the drawer's row for the item (a Resources value or a history item's PageId). */
	static void clickNavRow(AppDriver app, Object item) {
		ListView list = navList(app);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// A row matches when it equals the item, as a Resources value does, or when it is a
			// HistoryItem whose PageId equals the item, so a page id string reaches a history row.
			if (item.equals(row) || row instanceof HistoryItem && item.equals(((HistoryItem) row).PageId)) {
				list.performItemClick(null, i, i);
				// One second of looper time lets the opened screen finish its delayed work.
				idle(app, 1000);
				return;
			}
		}
		throw new AssertionError("No drawer row " + item);
	}

	/** Titles of the drawer's history rows, top first. */
	static List<String> history(AppDriver app) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < navList(app).getAdapter().getCount(); i++) {
			Object row = navList(app).getAdapter().getItem(i);
			if (row instanceof HistoryItem)
				titles.add(((HistoryItem) row).Title);
		}
		return titles;
	}

	/** The drawable resource the star shows, or 0 when it is hidden. */
	static int star(AppDriver app) {
		ImageView star = (ImageView) nav(app).findViewById(R.id.bookmarkImage);
		// getCreatedFromResId gives the drawable resource id the image was made from, so callers
		// compare it with R.drawable values.
		return star.getVisibility() == View.VISIBLE ? shadowOf(star.getDrawable()).getCreatedFromResId() : 0;
	}

	/** Runs the drawer's slide to its end: DrawerLayout moves as it is drawn. */
	static boolean drawerOpen(AppDriver app) {
		View decor = app.current.getWindow().getDecorView();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Drawing the decor view onto a bitmap at each 50 ms step moves the drawer's slide
			// along; 20 steps cover one second.
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		return ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).isDrawerOpen(nav(app));
	}

	static WebView webView(View root) {
		return (WebView) root.findViewById(R.id.webView);
	}

	/** Taps the visible text as a user would: its clickable view, or its row in a list. */
	static void clickText(AppDriver app, String text) {
		View view = AppDriver.find(app.current.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("No text " + text + " in\n" + app.screenText());
		// Climbs from the text view through its parents until the current view has a click
		// listener; view moves up one parent at the end of each pass.
		for (ViewParent parent = view.getParent(); !view.hasOnClickListeners(); parent = parent.getParent()) {
			// Reaching an AdapterView first means the text is inside a list row, so the row is
			// clicked through the list with its position and id.
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				idle(app, 1000);
				return;
			}
			view = (View) parent;
		}
		// When the text view itself has a listener, the loop never runs and the view is clicked
		// directly.
		view.performClick();
		idle(app, 1000);
	}

	/** Drawer → Drug Reference → the drug, looked up by name. */
	static void openDrug(AppDriver app, String drug) {
		clickNavRow(app, com.zenvelin.inpractice.fragments.Resources.DrugReference);
		((android.widget.EditText) app.current.findViewById(R.id.editText)).setText(drug);
		// 100 ms lets the list filter on the typed name before that name is tapped.
		idle(app, 100);
		clickText(app, drug);
	}

	/** Home → Specialties → Hepatology → Chronic Liver Disease → Cirrhosis → the page. */
	static void openCirrhosisPage(AppDriver app, String page) {
		clickNavRow(app, com.zenvelin.inpractice.fragments.Resources.Specialties);
		clickText(app, "Hepatology");
		clickText(app, "Chronic Liver Disease");
		clickText(app, "Cirrhosis");
		clickText(app, page);
	}
}
