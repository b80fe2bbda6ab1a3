/*
 * Adds a cardiology subscription and searches. It checks the first search id and two result
 * groups, expands the second, opens a page result, then opens a drug result from the Drugs tab. A
 * second term opens a tool and a guideline from their tabs. assertOpened checks the top screen's
 * class and that its arguments hold the id, then presses Back so that the next tab is clicked from
 * the search screen.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.PageFragment;

import java.util.Date;

import org.junit.Test;

/** Search all: site results grouped by the subscribed products' collections; a result opens. */
public class SearchAllTest extends SearchBase {
	@Test
	public void searchAllGroupsSiteResultsAndOpensThem() {
		// 365 × 24 × 3600 × 1000 = 31,536,000,000 ms, which is beyond int range, so the L forces
		// long arithmetic.
		server.grantSubscription(USER, "prod-cardiology", new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		app = loginSubscribed();
		app.click(R.id.searchLayout);
		enter("spironolactone");
		assertEquals("search-0001", ContentManager.getSearchId());
		assertEquals(2, results().getExpandableListAdapter().getGroupCount());
		// Group 1 is the second group, Hepatology, whose rows are checked next.
		results().expandGroup(1);
		app.settle();
		String text = app.screenText();
		assertTrue(text, text.contains("Cardiology(1)\nHepatology(1)\nAscites\nSource: Hepatology - Cirrhosis"));
		click(row("Ascites"));
		assertOpened(PageFragment.class, "pg-cirrhosis-ascites");
		app.click(R.id.drugsLayout);
		click(row("Spironolactone"));
		assertOpened(DrugFragment.class, "drug-spironolactone");

		app.click(R.id.searchLayout);
		enter("cirrhosis");
		app.click(R.id.toolsLayout);
		click(row("Child-Pugh Score"));
		assertOpened(ContentFragment.class, "calc-child-pugh");
		app.click(R.id.guidelinesLayout);
		click(row("Testing, managing and treating hepatitis C"));
		assertOpened(GuidelineFragment.class, "gl-hcv-2023");
	}

	private void assertOpened(Class<?> screen, String id) {
		assertEquals(screen, top().getClass());
		// A Bundle's toString lists key=value pairs, so "=" plus the id matches any argument
		// holding that id.
		assertTrue(top().getArguments().toString(), top().getArguments().toString().contains("=" + id));
		app.current.onBackPressed();
		app.settle();
	}
}
