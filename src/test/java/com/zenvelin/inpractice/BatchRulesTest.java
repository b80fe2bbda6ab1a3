/*
 * Checks that a content-batch update splits each batch into GetContent requests of at most 50 ids
 * and works through the queued batches one after another. The test puts real drug ids at the chunk
 * edges among filler ids, hands both batches to the ContentManager service through an intent, then
 * counts requests and checks that each drug was stored.
 */
package com.zenvelin.inpractice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.requests.RequestBatch;

import java.util.ArrayList;

import org.junit.Test;

/** Batch splitting: GetContent takes 50 ids a request, and queued batches run one after another. */
public class BatchRulesTest extends SettingsBase {
	@Test
	public void batchesAreFetchedFiftyIdsARequestInTurn() {
		AppDriver app = loginSubscribed();
		String[] drugs = { "drug-amiodarone", "drug-apixaban", "drug-furosemide", "drug-lisinopril", "drug-propranolol", "drug-sofosbuvir", "drug-spironolactone", "drug-warfarin" };
		// Positions 0, 49, 50, 99, 100 and 119 place a real drug at each edge of the 50-id chunks
		// 0–49, 50–99 and 100–119, so each of the three requests for the 120-id batch carries two
		// drugs.
		int[] at = { 0, 49, 50, 99, 100, 119 };
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < 120; i++)
			ids.add("missing-" + i);
		for (int i = 0; i < at.length; i++)
			ids.set(at[i], drugs[i]);
		ArrayList<RequestBatch> batches = new ArrayList<RequestBatch>(asList(new RequestBatch("rule-a", ids),
				new RequestBatch("rule-b", new ArrayList<String>(asList(drugs[6], drugs[7])))));
		// Only requests logged after this point are counted, which leaves out the ones made during
		// login.
		int from = server.getRequestLog().size();
		app.current.startService(new Intent(app.current, ContentManager.class).setAction("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT")
				.putExtra("inpractice.RequestBatchArray.EXTRA_BATCH_LIST", batches));
		app.settle();
		assertEquals(4, count("InpMobile_GetContent", from));
		for (String drug : drugs)
			assertNotNull(drug, AppUtils.loadObject(app.current, drug));
	}
}
