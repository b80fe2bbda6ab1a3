/*
 * Navigation helpers shared by the drug and tool tests. open goes from home to a resource, and
 * tapRow clicks a row of a list on the top screen. top, webView and loadedUrl read the fragment
 * added last and the URL its WebView loaded. Each helper settles the app before it calls top, so
 * the screen just pushed is the one returned.
 */
package com.zenvelin.inpractice;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenvelin.inpractice.fragments.Resources;

import java.util.List;

/**
 * Helpers of the drug, calculator and decision tool job tests. The app keeps its state in
 * statics, so each job runs in a class of its own (a fresh JVM).
 */
public abstract class DrugsAndToolsBase extends AppTest {
	/** Opens the resource from the home list; the screen it shows. */
	static Fragment open(AppDriver app, Resources resource) {
		openResource(app, resource);
		return top(app);
	}

	static Fragment top(AppDriver app) {
		List<Fragment> fragments = ((FragmentActivity) app.current).getSupportFragmentManager().getFragments();
		// The last fragment in the manager's list is taken as the screen on top; an empty list
		// would throw.
		return fragments.get(fragments.size() - 1);
	}

	/** Taps row position of the list with the given id on the top screen. */
	static Fragment tapRow(AppDriver app, int listId, int position) {
		ListView list = (ListView) top(app).getView().findViewById(listId);
		// Passing the position as both the position and the id, with no row view, runs the
		// adapter's item listener as a tap would.
		list.performItemClick(null, position, position);
		app.settle();
		return top(app);
	}

	static WebView webView(Fragment fragment) {
		return (WebView) fragment.getView().findViewById(R.id.webView);
	}

	static String loadedUrl(Fragment fragment) {
		return shadowOf(webView(fragment)).getLastLoadedUrl();
	}

	String base() {
		// Dropping "mobileservice/" from the service base URL leaves the site root that content
		// URLs start with.
		return server.getBaseUrl().replace("mobileservice/", "");
	}
}
