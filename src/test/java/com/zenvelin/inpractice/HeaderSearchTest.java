/*
 * Exercises the header search box. The startup terms load as 26 autocomplete strings, and the box
 * opens on the search layout and closes on the logo or on Back. Typing "HE" must filter down to
 * three suggestions; picking the second submits it and opens a SearchFragment with that term. A
 * blank entry closes the box with no request and no new screen.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;

import com.zenvelin.inpractice.fragments.SearchFragment;

import org.junit.Test;

/** The header search box: open and close, suggestions from the startup terms, submit. */
public class HeaderSearchTest extends SearchBase {
	@Test
	public void headerSearchSuggestsAndSubmits() {
		app = loginSubscribed();
		String[] terms = AppUtils.loadAutoCompleteStrings(app.current);
		// Checking the first and last entries pins the order in which the terms were loaded.
		assertEquals(26, terms.length);
		assertEquals("albumin", terms[0]);
		assertEquals("warfarin", terms[25]);

		app.click(R.id.searchLayout);
		assertEquals(View.VISIBLE, searchEdit().getVisibility());
		app.click(R.id.logoImage);
		assertEquals(View.GONE, searchEdit().getVisibility());
		app.click(R.id.searchLayout);
		app.current.onBackPressed();
		assertEquals(View.GONE, searchEdit().getVisibility());

		app.click(R.id.searchLayout);
		searchEdit().setText("HE");
		ListAdapter suggestions = searchEdit().getAdapter();
		// the filter runs on its own thread
		for (int i = 0; i < 20 && suggestions.getCount() != 3; i++)
			app.settle();
		// The loop above settles up to 20 times because filtering runs off the main thread; if the
		// count never reaches 3, this fails.
		assertEquals(3, suggestions.getCount());
		// Matching ignores case: "HE" selects the three lowercase terms that start with "he".
		assertEquals("heart failure hepatic encephalopathy hepatitis C", suggestions.getItem(0) + " " + suggestions.getItem(1) + " " + suggestions.getItem(2));
		searchEdit().showDropDown();
		app.settle();
		// Selection 1 is the second suggestion, and performCompletion submits it as if it were
		// tapped.
		searchEdit().setListSelection(1);
		searchEdit().performCompletion();
		app.settle();
		assertEquals(View.GONE, searchEdit().getVisibility());
		assertEquals(SearchFragment.class, top().getClass());
		assertEquals("hepatic encephalopathy", top().getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM"));
		assertTrue(app.screenText().contains("Hepatic Encephalopathy\nSource: Hepatology - Cirrhosis"));

		// The request count is taken before the blank entry, to prove that the entry sends
		// nothing.
		int requests = server.getRequestLog().size();
		app.click(R.id.searchLayout);
		enter("  ");
		assertEquals(View.GONE, searchEdit().getVisibility());
		assertEquals(requests, server.getRequestLog().size());
		// The previous term is still on top, so no new search screen replaced it.
		assertEquals("hepatic encephalopathy", top().getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM"));
	}
}
