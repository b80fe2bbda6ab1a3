/*
 * Seeds the cache with an old copy of the overview page and current copies of scores and ascites,
 * then opens the diagnosis and scores pages. It gathers the batch update requests sent as service
 * intents and checks that only missing or stale neighbours were requested. Afterwards the fetched
 * copies carry the server's titles.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.requests.RequestBatch;

import java.util.ArrayList;

import org.junit.Test;

/** A page prefetches the neighbours it has no copy of or whose copy is older than the table's date. */
public class PrefetchTest extends ContentBase {
	/**
	 * Builds a minimal ContentItem from JSON holding only id, Page type, title and a
	 * month/day/year time date.
	 */
	static ContentItem item(String id, String title, String date) {
		return (ContentItem) AppUtils.parseJson("{\"Id\":\"" + id + "\",\"Type\":\"Page\",\"Title\":\"" + title + "\",\"LastUpdatedDate\":\"" + date + "\"}", ContentItem.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void staleOrMissingNeighboursOnly() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		AppUtils.saveObjectInBackground(home, "pg-cirrhosis-overview", item("pg-cirrhosis-overview", "old", "01/01/2020 09:00:00"));
		AppUtils.saveObjectInBackground(home, "pg-cirrhosis-scores", item("pg-cirrhosis-scores", "kept", "01/15/2024 09:00:00"));
		AppUtils.saveObjectInBackground(home, "pg-cirrhosis-ascites", item("pg-cirrhosis-ascites", "kept", "01/15/2024 09:00:00"));
		// Lets the background saves finish before any page looks at the cache.
		app.settle();
		home.showPage("pg-cirrhosis-diagnosis", null, false);
		app.settle();
		home.showPage("pg-cirrhosis-scores", null, false);
		app.settle();
		String batches = "";
		// Each batch appends its id and then its item list, followed by a space, so the check also
		// fixes the order of the requests.
		for (Intent service : app.services)
			if ("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT".equals(service.getAction()))
				for (RequestBatch batch : (ArrayList<RequestBatch>) service.getSerializableExtra("inpractice.RequestBatchArray.EXTRA_BATCH_LIST"))
					batches += batch.getID() + batch.getItemGUIDs() + " ";
		// the diagnosis page has its own copy fetched; scores is current; ascites is dated after its copy
		assertEquals("pg-cirrhosis-diagnosis[pg-cirrhosis-overview] pg-cirrhosis-scores[pg-cirrhosis-ascites] ", batches);
		// The server's titles replace the seeded "old" and "kept", which shows both copies were
		// fetched again.
		assertEquals("Overview", ((ContentItem) AppUtils.loadObject(home, "pg-cirrhosis-overview")).Title);
		assertEquals("Ascites", ((ContentItem) AppUtils.loadObject(home, "pg-cirrhosis-ascites")).Title);
	}
}
