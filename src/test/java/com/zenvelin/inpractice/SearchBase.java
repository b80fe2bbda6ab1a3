/*
 * Helpers shared by the search tests. Each test sets app, and every helper reads the current
 * activity through it. enter types a term and presses Enter, settling after each step. row and
 * loadingRow scan only the rows laid out in the results list. settle also advances the main looper
 * by 300 ms so delayed posts run. top is the last fragment in the manager's list.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;

import com.zenvelin.inpractice.fragments.SearchFragment;

import java.time.Duration;
import java.util.List;

/** Helpers of the search job tests. */
public abstract class SearchBase extends AppTest {
	protected AppDriver app;

	protected AutoCompleteTextView searchEdit() {
		return (AutoCompleteTextView) app.current.findViewById(R.id.searchEdit);
	}

	/** Types the term into the open search box and presses Enter. */
	protected void enter(String term) {
		searchEdit().setText(term);
		// Settling here lets work posted by the text change run before the key is sent.
		app.settle();
		searchEdit().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		app.settle();
	}

	protected ExpandableListView results() {
		return (ExpandableListView) app.current.findViewById(R.id.searchResultsExpandableListView);
	}

	/** The result row showing the text. */
	protected View row(String text) {
		ExpandableListView list = results();
		// Only laid-out child views are searched, so a row scrolled off screen is not found and
		// the search throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.find(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/** The shown result row whose view with that id (its spinner) is visible. */
	protected View loadingRow(int id) {
		ExpandableListView list = results();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every laid-out row must contain a view with that id, otherwise findViewById returns
			// null here.
			if (list.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE)
				return list.getChildAt(i);
		}
		throw new AssertionError("no loading row");
	}

	/** Scrolls to the list's end while the stand-in holds its answer, then taps the loading row: nothing opens. */
	protected void tapLoadingRow(int id) {
		synchronized (server) {
			// Selecting the last adapter position scrolls the list to its end.
			results().setSelection(results().getCount() - 1);
			app.settle(false);
			loadingRow(id).performClick();
			app.settle(false);
			// The search screen still being on top shows that the tap opened nothing.
			assertEquals(SearchFragment.class, top().getClass());
		}
		app.settle();
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	/** Settles, then also runs the work the app posts for a few hundred ms later (whatever the machine's speed). */
	protected void settle() {
		app.settle();
		// idleFor moves the looper clock 300 ms and runs posts due within that window; the next
		// settle runs anything those posts queue.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		app.settle();
	}

	protected Fragment top() {
		List<Fragment> fragments = ((FragmentActivity) app.current).getSupportFragmentManager().getFragments();
		// Throws if the manager holds no fragments.
		return fragments.get(fragments.size() - 1);
	}

	protected String webUrl() {
		return shadowOf((WebView) top().getView().findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
