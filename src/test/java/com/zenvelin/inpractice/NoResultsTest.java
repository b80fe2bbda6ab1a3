/*
 * Searches a term with no results and checks that each result tab ends with the no-results line
 * and shows no dialog. The service is then pointed at a dead port, and a new search must show the
 * network error dialog with the loading view hidden. A second test checks that the no-results line
 * survives rotation.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

/** A term with no results shows the no-results view; a failed search shows the network dialog. */
public class NoResultsTest extends SearchBase {
	@Test
	public void noResultsAndFailedSearch() {
		app = loginSubscribed();
		app.click(R.id.searchLayout);
		enter("zzqx");
		for (int tab : new int[] { R.id.specialtiesLayout, R.id.drugsLayout, R.id.pubmedLayout, R.id.clinicalTrialsLayout }) {
			app.click(tab);
			assertTrue(app.screenText().endsWith("›\nNo results for this selection.\n"));
		}
		assertNull(app.dialog());

		System.setProperty("inpractice.service.url", "http://127.0.0.1:1/mobileservice/");
		app.click(R.id.searchLayout);
		enter("ascites");
		assertTrue(app.screenText().endsWith("Network Error\nThere was an error updating content.\nOK\n"));
		assertEquals(View.GONE, top().getView().findViewById(R.id.loadingLayout).getVisibility());
	}

	@Test
	public void noResultsStayAfterTheDeviceTurns() {
		app = loginSubscribed();
		app.click(R.id.searchLayout);
		enter("zzqx");
		app.click(R.id.drugsLayout);
		app.rotate();
		assertTrue(app.screenText(), app.screenText().endsWith("›\nNo results for this selection.\n"));
	}
}
