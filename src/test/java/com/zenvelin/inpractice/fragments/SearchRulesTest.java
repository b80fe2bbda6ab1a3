/*
 * Tests the search screen's rules with hand-built data instead of live queries. Autocomplete is
 * driven through its Filter, and the main looper is polled until the filter reports it is done.
 * The grouping tests log in, open SearchFragment and overwrite its gsaResponse map directly. The
 * paging test attaches a SearchFragment to a bare activity and sends its searchReceiver success
 * intents built by page. items and pubMed build result lists in the shapes those code paths read.
 */
package com.zenvelin.inpractice.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.widget.Filter;

import com.zenvelin.inpractice.AppDriver;
import com.zenvelin.inpractice.AppTest;
import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.SearchManager;
import com.zenvelin.inpractice.data.adapters.AutoCorrectAdapter;
import com.zenvelin.inpractice.data.adapters.GSASearchAdapter;
import com.zenvelin.inpractice.data.adapters.GSASearchType;
import com.zenvelin.inpractice.data.objects.ClinicalTrialItem;
import com.zenvelin.inpractice.data.objects.ClinicalTrialsResponse;
import com.zenvelin.inpractice.data.objects.GSASearchItem;
import com.zenvelin.inpractice.data.objects.PubMedItem;
import com.zenvelin.inpractice.data.objects.PubMedResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the search jobs rest on: autocomplete filtering, grouping by collection, paging. */
public class SearchRulesTest extends AppTest {
	@Test
	public void autocompleteKeepsTheFirstRunOfPrefixMatchesIgnoringCase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Of these six words, ALBUMIN, albuterol and Alcohol start with al in any case and stand
		// together, so that run is kept. alpha also matches but comes after amiodarone, which
		// breaks the run, so it is left out. No word starts with b, which gives an empty list.
		AppUtils.saveAutoCompleteStrings(context, new String[] { "acne", "ALBUMIN", "albuterol", "Alcohol", "amiodarone", "alpha" });
		AutoCorrectAdapter adapter = new AutoCorrectAdapter(context, R.layout.auto_complete_item);
		assertEquals(Arrays.asList("ALBUMIN", "albuterol", "Alcohol"), filter(adapter, "aL"));
		assertEquals(Arrays.asList(), filter(adapter, "b"));
	}

	private static List<Object> filter(AutoCorrectAdapter adapter, String text) throws Exception {
		// Filter results are published through the main looper, so the flag is set only once that
		// looper is idled below. Polling stops after about five seconds.
		final boolean[] done = { false };
		adapter.getFilter().filter(text, new Filter.FilterListener() {
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Object> words = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			words.add(adapter.getItem(i));
		return words;
	}

	@Test
	public void siteResultsKeepTheSubscribedCollectionsWithResults() {
		// An end date a year ahead adds cardiology to the user's subscriptions, so only its empty
		// result list can remove it.
		server.grantSubscription(USER, "prod-cardiology", new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		AppDriver app = loginSubscribed();
		((HomeActivity) app.current).showSearchOption(R.id.specialtiesLayout);
		app.settle();
		SearchFragment fragment = (SearchFragment) ((HomeActivity) app.current).getSupportFragmentManager().findFragmentByTag(new SearchFragment().getClassName());
		fragment.gsaResponse = new HashMap<String, ArrayList<GSASearchItem>>();
		fragment.gsaResponse.put("hepatology", items(2, "Ascites", "Varices"));
		fragment.gsaResponse.put("cardiology", items(0));
		fragment.gsaResponse.put("nephrology", items(1, "Dialysis"));
		fragment.gsaResponse.put("drugs", items(1, "Furosemide"));
		// Only hepatology is kept: cardiology has no results, nephrology has a result but no
		// subscription, and drugs goes to its own getter. The kept list's first entry reads
		// Hepatology, not the header title that items set.
		assertEquals(Arrays.asList("hepatology"), new ArrayList<String>(fragment.getSpecialtiesResults().keySet()));
		assertEquals("Hepatology", fragment.getSpecialtiesResults().get("hepatology").get(0).title);
		assertEquals("Drugs", fragment.getDrugsResults().get("drugs").get(0).title);
		assertTrue(fragment.getGuidelinesResults().isEmpty());
		fragment.gsaResponse = null;
		// With no response at all, the tools getter returns null rather than an empty map.
		assertNull(fragment.getToolsResults());
	}

	@Test
	public void aSingleCollectionShowsEveryResultThenARowThatLoadsTheRest() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.showSearchOption(R.id.drugsLayout);
		app.settle();
		SearchFragment fragment = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag(new SearchFragment().getClassName());
		Hashtable<String, ArrayList<GSASearchItem>> drugs = new Hashtable<String, ArrayList<GSASearchItem>>();
		// A total of 3 with two results loaded gives three groups: the two results and one row
		// that loads the rest. The header entry is not a row.
		drugs.put("drugs", items(3, "Furosemide", "Spironolactone"));
		fragment.gsaResponse = new HashMap<String, ArrayList<GSASearchItem>>(drugs);
		GSASearchAdapter adapter = new GSASearchAdapter(fragment, GSASearchType.Drugs, drugs);
		assertEquals(3, adapter.getGroupCount());
		ViewGroup parent = (ViewGroup) fragment.getView();
		// Group 1 is the second result, Spironolactone, so row positions skip the header.
		View row = adapter.getGroupView(1, false, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.titleText).getVisibility());
		assertEquals("Spironolactone", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
		// The loading row, drawn in a recycled result row, opens nothing.
		View loading = adapter.getGroupView(2, false, row, parent);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.progressBar).getVisibility());
		loading.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the click and the queued main-thread work, no DrugFragment has opened.
		assertNull(home.findFragment(DrugFragment.class));
	}

	/** A GSA list: the header holding the total, then the results. */
	private static ArrayList<GSASearchItem> items(int total, String... titles) {
		ArrayList<GSASearchItem> list = new ArrayList<GSASearchItem>();
		// The loop runs titles.length + 1 times because index 0 is the header. items(3, "Ascites")
		// gives two entries, both with NumberOfItems 3.
		for (int i = 0; i <= titles.length; i++) {
			GSASearchItem item = new GSASearchItem();
			item.NumberOfItems = total;
			item.title = i == 0 ? "header" : titles[i - 1];
			list.add(item);
		}
		return list;
	}

	@Test
	public void aPageIsAppendedWithoutItsFirstItemOnlyWhereTheListEnds() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putInt("inpractice.String.EXTRA_DEFAULT_OPTION", R.id.pubmedLayout);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Five PubMed results exist in all, and the first page holds 1 and 2.
		fragment.pubMedResponse = pubMed(5, "1", "2");
		fragment.clinicalTrialsResponse = new ClinicalTrialsResponse();
		fragment.clinicalTrialsResponse.items = new ArrayList<ClinicalTrialItem>();
		fragment.gsaResponse = new HashMap<String, ArrayList<GSASearchItem>>();
		fragment.gsaResponse.put("hepatology", items(3, "Ascites"));

		// Start 2 equals the list's size, so the page is appended without its first item, which
		// repeats 2. This leaves 1 2 3 4.
		Intent page = page(SearchManager.SearchType.PubMed, 2).putExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_PUBMED", pubMed(5, "2", "3", "4"));
		fragment.searchReceiver.onReceive(activity, page);
		assertEquals("1 2 3 4", pmids(fragment.pubMedResponse));
		// The list now holds four, so a page starting at 2 is not where it ends and changes
		// nothing.
		fragment.searchReceiver.onReceive(activity, page(SearchManager.SearchType.PubMed, 2).putExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_PUBMED", pubMed(5, "2", "3")));
		assertEquals("1 2 3 4", pmids(fragment.pubMedResponse));

		ClinicalTrialsResponse trials = new ClinicalTrialsResponse();
		trials.items = new ArrayList<ClinicalTrialItem>(Arrays.asList(new ClinicalTrialItem(), new ClinicalTrialItem()));
		// The trials list is empty, so start 0 is where it ends. The two-item page is appended
		// without its first item, which leaves one.
		fragment.searchReceiver.onReceive(activity, page(SearchManager.SearchType.ClinicalTrials, 0).putExtra("inpractice.ClicnicalTrialsItem.Array.EXTRA_SEARCH_CLINICALTRIALS", trials));
		assertEquals(1, fragment.clinicalTrialsResponse.items.size());

		HashMap<String, ArrayList<GSASearchItem>> gsa = new HashMap<String, ArrayList<GSASearchItem>>();
		gsa.put("hepatology", items(3, "Varices", "Encephalopathy"));
		// Start 1 counts results after the header, matching the single result Ascites. The page's
		// first entry is dropped, and Varices and Encephalopathy follow, which makes four entries
		// with Encephalopathy at index 3.
		fragment.searchReceiver.onReceive(activity, page(SearchManager.SearchType.GSA, 1).putExtra("inpractice.String.EXTRA_SEARCH_COLLECTION", "hepatology").putExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_GSA", gsa));
		assertEquals(4, fragment.gsaResponse.get("hepatology").size());
		assertEquals("Encephalopathy", fragment.gsaResponse.get("hepatology").get(3).title);
	}

	/**
	 * Builds the success broadcast with the page's start index and search type. Callers add the
	 * result extra.
	 */
	private static Intent page(SearchManager.SearchType type, int start) {
		return new Intent("inpractice.SearchManager.ACTION_SEARCH_SUCCESS").putExtra("inpractice.Integer.EXTRA_SEARCH_START", start)
				.putExtra("inpractice.SearchType.EXTRA_SEARCH_TYPE", type);
	}

	private static PubMedResponse pubMed(int total, String... pmids) {
		PubMedResponse response = new PubMedResponse();
		response.NumberOfItems = total;
		response.items = new ArrayList<PubMedItem>();
		for (String pmid : pmids) {
			PubMedItem item = new PubMedItem();
			item.PMID = pmid;
			response.items.add(item);
		}
		return response;
	}

	private static String pmids(PubMedResponse response) {
		String out = "";
		for (PubMedItem item : response.items)
			out += (out.isEmpty() ? "" : " ") + item.PMID;
		return out;
	}
}
