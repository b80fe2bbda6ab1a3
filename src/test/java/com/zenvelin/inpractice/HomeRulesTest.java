/*
 * Tests three home-screen rules, each through a subscribed login from HomeBase and an AppDriver
 * that is settled before every check. The history list keeps ten entries, newest first, and moves
 * a reopened id to the top whatever its case. A bookmark turned on and then off is gone from the
 * screen and, after a restart, from the server. Back restores the title and action buttons of the
 * screen it uncovers.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the home jobs rest on. */
public class HomeRulesTest extends HomeBase {
	@Test
	public void historyKeepsTenNewestFirstAndMovesAReopenedItemToTheTop() {
		AppDriver app = loginSubscribed();
		// Each title is inserted at index 0, so after eleven pages the list runs from Page 11 down
		// to Page 1, and subList(0, 10) drops Page 1, the oldest.
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= 11; i++) {
			home(app).storeContent("pg-" + i, "Page " + i, "p/" + i, false);
			expected.add(0, "Page " + i);
		}
		app.settle();
		assertEquals(expected.subList(0, 10), history(app));
		// The same id, in another case, moves to the top instead of being listed twice.
		home(app).storeContent("PG-5", "Page 5 again", "p/5", false);
		app.settle();
		// Page 5 leaves its old slot between 6 and 4 and the list stays at ten, so Page 1 is still
		// dropped.
		assertEquals(Arrays.asList("Page 5 again", "Page 11", "Page 10", "Page 9", "Page 8", "Page 7", "Page 6", "Page 4", "Page 3", "Page 2"), history(app));
	}

	@Test
	public void bookmarkToggledTwiceIsRemovedEverywhere() throws Exception {
		AppDriver app = loginSubscribed();
		openDrug(app, "Warfarin");
		nav(app).findViewById(R.id.bookmarkImage).performClick();
		openDrug(app, "Sofosbuvir");
		nav(app).findViewById(R.id.bookmarkImage).performClick();
		// Reopening Warfarin after visiting Sofosbuvir shows that the star comes from the stored
		// bookmark, not from the last click.
		openDrug(app, "Warfarin");
		assertEquals(R.drawable.star, star(app));
		nav(app).findViewById(R.id.bookmarkImage).performClick();
		assertEquals(R.drawable.star_empty, star(app));

		// Only Sofosbuvir may remain on the server after the restart, which proves the second
		// Warfarin click removed the server copy as well.
		app = restart(app);
		assertEquals(Arrays.asList("drug-sofosbuvir"), server.getBookmarks(USER));
		openDrug(app, "Warfarin");
		assertEquals(R.drawable.star_empty, star(app));
		openDrug(app, "Sofosbuvir");
		assertEquals(R.drawable.star, star(app));
	}

	@Test
	public void backRestoresTheTitleAndActionButtonsOfTheScreenUncovered() {
		AppDriver app = loginSubscribed();
		openCirrhosisPage(app, "Overview");
		View cme = app.current.findViewById(R.id.cmeLayout);
		assertEquals("Specialties", title(app));
		assertEquals("CME", ((TextView) cme.findViewById(R.id.cmeText)).getText().toString());
		// The CME screen hides its own button and clears the bookmark tag, so it offers no
		// bookmark.
		app.click(R.id.cmeLayout);
		assertEquals("CME", title(app));
		assertEquals(View.GONE, cme.getVisibility());
		assertEquals(null, nav(app).findViewById(R.id.bookmarkImage).getTag());

		home(app).onBackPressed();
		app.settle();
		assertEquals("Specialties", title(app));
		assertEquals(View.VISIBLE, cme.getVisibility());
		assertEquals(R.drawable.star_empty, star(app));
		assertEquals("hepatology/cirrhosis/overview", nav(app).findViewById(R.id.shareImage).getTag());
		// This Back uncovers a list screen titled Specialties, which has no CME, bookmark or share
		// button.
		home(app).onBackPressed();
		app.settle();
		assertEquals("Specialties", title(app));
		assertEquals(View.GONE, cme.getVisibility());
		assertEquals(null, nav(app).findViewById(R.id.bookmarkImage).getTag());
		assertEquals(View.GONE, nav(app).findViewById(R.id.shareImage).getVisibility());
		home(app).onBackPressed();
		app.settle();
		// The third Back reaches the home screen's own title.
		assertEquals("InPractice", title(app));
	}
}
