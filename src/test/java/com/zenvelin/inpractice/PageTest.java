/*
 * Opens the first cirrhosis page and checks its chapter heading, authors, review date, body and
 * CME button, and that it has no previous link. It also checks that the next page was cached ahead
 * and a Pageview was logged. It then steps next twice, checking each page's text and the prefetch
 * of the page after it, and that a table page renders its HTML in the table web view. Finally it
 * steps previous twice and up to the specialty list. One PageFragment instance serves every step,
 * so its content id is read again after each click.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.PlayerPianoManager.PianoFile;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.SpecialtyListFragment;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

/** A page: content, chapter details, CME label, prefetched neighbour, page view, previous / next / up. */
public class PageTest extends ContentBase {
	@Test
	@SuppressWarnings("unchecked")
	public void pageShowsContentDetailsAndNeighbours() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.showPage("pg-cirrhosis-overview", null, false);
		app.settle();
		PageFragment page = top(app, PageFragment.class);
		String shown = text(page.getView());
		assertTrue(shown, shown.contains("Cirrhosis\nOverview\nAuthors: Anita Rao, MD, Robert Chen, MD\nLast reviewed: 02/01/2024\n"));
		assertTrue(shown.contains("Patients may stay compensated for years."));
		assertEquals("CME", ((TextView) home.findViewById(R.id.cmeText)).getText().toString());
		assertTrue(home.findViewById(R.id.cmeLayout).isShown());
		// The first page of the chapter has no previous link.
		assertFalse(shown(page, R.id.previousLayout));
		// the next page was prefetched, the page view is logged
		assertNotNull(AppUtils.loadObject(home, "pg-cirrhosis-diagnosis"));
		boolean viewed = false;
		// The usage log is cached as a Hashtable from a session key to a PianoFile list. Any entry
		// with this page id and the Pageview action counts.
		for (ArrayList<PianoFile> session : ((Hashtable<String, ArrayList<PianoFile>>) AppUtils.loadObject(home, "zenvelin.inpractice.PlayerPianoManager")).values())
			for (PianoFile entry : session)
				viewed |= entry.mPagedID.equals("pg-cirrhosis-overview") && entry.mAction.equals("Pageview");
		assertTrue(viewed);

		app.click(R.id.nextLayout);
		assertEquals("pg-cirrhosis-diagnosis", page.getContentId());
		assertTrue(text(page.getView()).contains("Noninvasive scores such as FIB-4"));
		assertNotNull(AppUtils.loadObject(home, "pg-cirrhosis-scores"));
		// a table page shows in the zoomable web view
		app.click(R.id.nextLayout);
		assertEquals("pg-cirrhosis-scores", page.getContentId());
		assertTrue(shown(page, R.id.tableView));
		assertTrue(shadowOf(webView(page, R.id.tableView)).getLastLoadDataWithBaseURL().data.contains("<th>Class</th><th>Points</th>"));
		app.click(R.id.previousLayout);
		// Two previous steps return from scores through diagnosis to overview.
		app.click(R.id.previousLayout);
		assertEquals("pg-cirrhosis-overview", page.getContentId());
		app.click(R.id.upClickable);
		View list = top(app, SpecialtyListFragment.class).getView();
		assertTrue(text(list).contains("Cirrhosis\nOverview\nDiagnosis\n"));
	}
}
