/*
 * Helpers for the settings, downloads, My Folder, My CME, CME credit and usage tests, each reading
 * the current activity through the AppDriver passed in. row finds a list row by exact title. state
 * polls which of five controls a row shows until they match. lastUrl, page and sessionParams build
 * and read URLs. count tallies server request-log entries. The h2000dp qualifier gives a 2000dp
 * tall screen, so more rows of a long list are laid out as child views that row can search.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.inpractice.data.ContentManager;

import org.robolectric.annotation.Config;

/** Helpers of the settings and offline downloads, My Folder, My CME, CME credit and usage log tests. */
@Config(qualifiers = "h2000dp")
public abstract class SettingsBase extends AppTest {

	static View row(AppDriver app, String title) {
		ListView list = app.current.findViewById(R.id.listView);
		// A screen without the list, or with no matching title, yields null instead of throwing.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.titleText);
			if (text != null && text.getText().toString().equals(title))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * The controls a settings row shows, e.g. "downloaded remove", once it shows the expected ones
	 * (the list is refilled by background tasks) or after some waiting.
	 */
	static String state(AppDriver app, String title, String expected) {
		String out = "";
		// The first pass reads without settling and later passes settle(false) first. The loop
		// stops at a match or after 20 reads and returns the last string, so a failing assertion
		// shows what the row really showed.
		for (int wait = 0; wait < 20 && !out.equals(expected); wait++) {
			if (wait > 0)
				app.settle(false);
			View row = row(app, title);
			// Names are added in array order, so a visible progress bar and remove button give
			// "progress remove".
			out = row == null ? "no row" : "";
			int[] ids = { R.id.progressBar, R.id.downloadLayout, R.id.updateLayout, R.id.downloadedLayout, R.id.removeLayout };
			String[] names = { "progress", "download", "update", "downloaded", "remove" };
			for (int i = 0; row != null && i < ids.length; i++)
				if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE)
					out += (out.isEmpty() ? "" : " ") + names[i];
		}
		return out;
	}

	static void assertState(AppDriver app, String title, String expected) {
		assertEquals(title, expected, state(app, title, expected));
	}

	static void updateAll(AppDriver app) {
		ListView list = app.current.findViewById(R.id.listView);
		// Update all is taken to be the last laid-out child of the list.
		list.getChildAt(list.getChildCount() - 1).performClick();
		app.settle(false);
	}

	static View headerLoader(AppDriver app) {
		return app.current.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout);
	}

	static void confirm(AppDriver app) {
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle(false);
	}

	/** The URL the web view of the newest fragment of that class loaded, or null. */
	static String lastUrl(AppDriver app, Class<?> fragment) {
		String url = null;
		// Every match overwrites url, so the last matching fragment in the manager's list wins,
		// and null remains if none matches.
		for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				url = shadowOf((WebView) f.getView().findViewById(R.id.webView)).getLastLoadedUrl();
		return url;
	}

	String page(String name) {
		// For example, a base ending in /mobileservice/ with name MyFolder.aspx? gives the same
		// base ending in /MyFolder.aspx?.
		return server.getBaseUrl().replace("mobileservice/", name);
	}

	static String sessionParams() {
		return "App=true&LocalId=100231&McId=mc-100231&SessionId=" + ContentManager.getSessionId();
	}

	int count(String endpoint, int from) {
		// Counts the log entries equal to endpoint from index from to the end, so a test can save
		// the log size first and count only the requests made after it.
		int n = 0;
		for (String e : server.getRequestLog().subList(from, server.getRequestLog().size()))
			n += e.equals(endpoint) ? 1 : 0;
		return n;
	}
}
