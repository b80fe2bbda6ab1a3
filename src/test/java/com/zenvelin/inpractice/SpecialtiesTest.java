/*
 * Drives the specialty tree in a logged-in, subscribed session and checks the list's visible text
 * after each tap, which shows which rows expand and which collapse. The tree is first opened from
 * the resources menu. It is then opened again through HomeActivity.showChapter with a page id, and
 * tapping a row there must leave a PageFragment on top with that row's content id.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SpecialtyListFragment;

import org.junit.Test;

/** Specialties: the tree from the resources menu expands and collapses; the up link opens it at a page. */
public class SpecialtiesTest extends ContentBase {
	@Test
	public void specialtiesExpandAndCollapse() {
		AppDriver app = loginSubscribed();
		openResource(app, Resources.Specialties);
		// The list view is read once and reused for every tap below. It is looked up again after
		// showChapter, which opens the tree anew.
		View list = top(app, SpecialtyListFragment.class).getView();
		assertEquals("Hepatology\nEndorsed by the Liver Society\n", text(list));

		tap(app, list, "Hepatology");
		assertEquals("Hepatology\nEndorsed by the Liver Society\nChronic Liver Disease\nQuick Reference\n", text(list));
		tap(app, list, "Chronic Liver Disease");
		assertTrue(text(list).contains("Chronic Liver Disease\nCirrhosis\nHepatitis C\nQuick Reference"));
		tap(app, list, "Cirrhosis");
		assertTrue(text(list), text(list).contains("Cirrhosis\nOverview\nDiagnosis\nSeverity Scores\nManagement of Complications\nAscites\nVarices\n"));
		tap(app, list, "Management of Complications");
		assertTrue(text(list).contains("Management of Complications\nEvidence Ratings\nHepatitis C"));
		// Tapping an open node collapses it together with its open children, so Cirrhosis closes
		// back to the rows seen right after Chronic Liver Disease opened.
		tap(app, list, "Cirrhosis");
		assertTrue(text(list).contains("Chronic Liver Disease\nCirrhosis\nHepatitis C\nQuick Reference"));
		// the product's own chapter, with a section open
		tap(app, list, "Quick Reference");
		assertTrue(text(list), text(list).endsWith("Hepatitis C\nQuick Reference\nInterpreting Liver Tests\n"));
		// Collapsing the root hides every level and leaves only the two header lines seen at the
		// start.
		tap(app, list, "Hepatology");
		assertEquals("Hepatology\nEndorsed by the Liver Society\n", text(list));

		// the page's up link opens the tree at its page, and a page opens from there
		((HomeActivity) app.current).showChapter("pg-hcv-screening");
		// settle lets the work started by showChapter finish before the new list is looked up.
		app.settle();
		list = top(app, SpecialtyListFragment.class).getView();
		assertTrue(text(list), text(list).contains("Hepatitis C\nOverview\nScreening\nTreatment\n"));
		tap(app, list, "Treatment");
		assertEquals("pg-hcv-treatment", top(app, PageFragment.class).getContentId());
	}
}
