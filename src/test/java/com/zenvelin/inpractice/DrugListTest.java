/*
 * Checks the drug database screen. It opens from the cache fetched at startup without a request,
 * lists drugs under letter sections, filters by drug or brand name ignoring case into a flat list,
 * and opens a found drug with sections hidden when the drug lacks them. A second test removes the
 * cache so the screen must fetch it, and types while the answer is held back.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.DrugReferenceFragment;
import com.zenvelin.inpractice.fragments.Resources;

import org.junit.Test;

/** The drug database list from the cache the startup downloaded, filtered as the user types. */
public class DrugListTest extends DrugsAndToolsBase {
	/**
	 * Section headers are list items too, so their titles appear in the result. Each item must be
	 * a ContentItem, and each title ends with a comma: "A,Amiodarone,…".
	 */
	static String titles(ListView list) {
		String s = "";
		for (int i = 0; i < list.getCount(); i++)
			s += ((ContentItem) list.getItemAtPosition(i)).Title + ",";
		return s;
	}

	@Test
	public void listFilterAndOpen() {
		AppDriver app = loginSubscribed();
		int requests = server.getRequestLog().size();
		Fragment screen = open(app, Resources.DrugReference);
		assertTrue(screen instanceof DrugReferenceFragment);
		// From the cache: no request, sections by first letter with their drugs.
		assertEquals(requests, server.getRequestLog().size());
		ListView list = (ListView) screen.getView().findViewById(R.id.listView);
		// 14 rows: 6 letter headers and 8 drugs.
		assertEquals("A,Amiodarone,Apixaban,F,Furosemide,L,Lisinopril,P,Propranolol,S,Sofosbuvir,Spironolactone,W,Warfarin,", titles(list));
		assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.lookupLayout).getVisibility());

		// Brand names match too, ignoring case; the result is a flat list.
		EditText search = (EditText) screen.getView().findViewById(R.id.editText);
		search.setText("cordarone");
		assertEquals("Amiodarone,", titles(list));
		search.setText("");
		// Clearing the filter brings back all 14 rows, headers included.
		assertEquals(14, list.getCount());
		// The upper-case "PRIL" still finds Lisinopril, and the result has no section header.
		search.setText("PRIL");
		assertEquals("Lisinopril,", titles(list));

		// The found drug opens; a section it lacks stays hidden.
		Fragment drug = tapRow(app, R.id.listView, 0);
		assertTrue(drug instanceof DrugFragment);
		assertTrue(app.screenText(), app.screenText().contains("Lisinopril\nBrand Names"));
		assertEquals(View.GONE, drug.getView().findViewById(R.id.comorbidityContainer).getVisibility());
		assertEquals(View.GONE, drug.getView().findViewById(R.id.educationsContainer).getVisibility());
		assertEquals(View.VISIBLE, drug.getView().findViewById(R.id.drugFoodContainer).getVisibility());
	}

	@Test
	public void typingWhileTheListIsStillComingIn() throws Exception {
		AppDriver app = loginSubscribed();
		// The database is not on the device yet: the screen fetches it.
		AppUtils.deleteFile(app.current, ContentManager.getDrugDatabaseId());
		setStatic(ContentManager.class, "drugReference", null);
		Fragment screen;
		// The answer is held while "a" and then "" are typed, so the filter runs before the list
		// has arrived.
		synchronized (server) { // the stand-in holds its answer
			tapResource(app, Resources.DrugReference);
			app.settle(false);
			screen = top(app);
			EditText search = (EditText) screen.getView().findViewById(R.id.editText);
			search.setText("a");
			search.setText("");
		}
		app.settle();
		// Once the answer arrives, the empty filter typed earlier still shows all 14 rows.
		assertEquals(14, ((ListView) screen.getView().findViewById(R.id.listView)).getCount());
	}
}
