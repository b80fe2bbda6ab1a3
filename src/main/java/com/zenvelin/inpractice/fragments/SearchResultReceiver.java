/*
 * Handles the SearchManager broadcasts for one SearchFragment, in three cases. A failure hides the
 * loading layout and shows a dialog. An all-search success stores the three responses and redraws
 * the current tab. A page success appends one page to the matching response. Each case unregisters
 * the receiver, since the fragment registers it again before every service start.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.SearchManager;
import com.zenvelin.inpractice.data.objects.ClinicalTrialsResponse;
import com.zenvelin.inpractice.data.objects.GSASearchItem;
import com.zenvelin.inpractice.data.objects.PubMedResponse;

import java.util.ArrayList;
import java.util.HashMap;

class SearchResultReceiver extends BroadcastReceiver {
	
	final SearchFragment fragment;
	
	SearchResultReceiver(SearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (("inpractice.SearchManager.ACTION_SEARCH_ALL_FAILED".equals(action)
				|| "inpractice.SearchManager.ACTION_SEARCH_FAILED".equals(action)
				|| "inpractice.SearchManager.ACTION_INSERT_SEARCH_FAILED".equals(action))
				&& fragment.getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM").equals(fragment.getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM"))) {
			// Once the fragment has left its activity, nothing is shown.
			final FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				// Each step has its own try, so a failed unregister or a missing view does not
				// stop the dialog.
				try { fragment.getActivity().unregisterReceiver(SearchResultReceiver.this); } catch (Exception e) { }
				try { fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE); } catch (Exception e) { }
				
				// With a network present, the failure is shown as a network error. Without one, it
				// shows the same message as the check in onCreateView().
				if(AppUtils.isNetworkAvailable(activity)) {
					DialogHelper.showDialogWithButton(activity, fragment.getActivity().getString(R.string.network_error), 
	   						fragment.getActivity().getString(R.string.network_error_updating_content), fragment.getActivity().getString(R.string.ok), null);
				}
				else {
					DialogHelper.showDialog(
							activity,
							null, 
							fragment.getString(R.string.error_search_body), 
							fragment.getString(R.string.ok));
				}
			}
		} else if ("inpractice.SearchManager.ACTION_SEARCH_ALL_SUCCESS".equals(action)) {
			Activity activity = fragment.getActivity();
			if (activity != null) {
				try { activity.unregisterReceiver(this); } catch (Exception e) { }
				
				// These extras replace any earlier responses. A missing extra leaves its field
				// null, and that tab then shows as empty.
				fragment.gsaResponse = (HashMap<String, ArrayList<GSASearchItem>>) intent.getSerializableExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_GSA");
				fragment.pubMedResponse = (PubMedResponse) intent.getSerializableExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_PUBMED");
				fragment.clinicalTrialsResponse = (ClinicalTrialsResponse) intent.getSerializableExtra("inpractice.ClicnicalTrialsItem.Array.EXTRA_SEARCH_CLINICALTRIALS");
				
				// Set before the redraw so that empty tabs say no results instead of prompting for
				// a search.
				fragment.searchCompleted = true;
				fragment.showCategory(fragment.selectedId, true);
			}
		} else if ("inpractice.SearchManager.ACTION_SEARCH_SUCCESS".equals(action)) {
			try { fragment.getActivity().unregisterReceiver(this); } catch (Exception e) { }
			
			// start and collection are read from the reply and used to place the page.
			int start = intent.getIntExtra("inpractice.Integer.EXTRA_SEARCH_START", 0);
			String collection = intent.getStringExtra("inpractice.String.EXTRA_SEARCH_COLLECTION");
			SearchManager.SearchType searchType = (SearchManager.SearchType) intent.getSerializableExtra("inpractice.SearchType.EXTRA_SEARCH_TYPE");
			// each page starts with a header item; append only when the page follows the loaded results
			switch (searchType) {
			case PubMed:
				PubMedResponse response = (PubMedResponse) intent.getSerializableExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_PUBMED");
				// The page's header is dropped. The page is appended only when the loaded count
				// equals start; for example, 20 loaded items and start 20 appends.
				response.items.remove(0);
				if (fragment.pubMedResponse.items.size() == start) {
					fragment.pubMedResponse.items.addAll(response.items);
				} else {
					// A page that does not follow the loaded items is dropped without a redraw.
					return;
				}
				break;
				
			case GSA:
				HashMap<String, ArrayList<GSASearchItem>> gsaResponse = (HashMap<String, ArrayList<GSASearchItem>>) intent.getSerializableExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_GSA");
				ArrayList<GSASearchItem> items = gsaResponse.get(collection);
				items.remove(0);
				ArrayList<GSASearchItem> gsaArray = fragment.gsaResponse.get(collection);
				// The stored list still holds its header, so one is subtracted: a header plus 10
				// hits with start 10 appends.
				if (gsaArray.size() - 1 == start) {
					gsaArray.addAll(items);
				} else {
					return;
				}
				break;
				
			case ClinicalTrials:
				ClinicalTrialsResponse trialsResponse = (ClinicalTrialsResponse) intent.getSerializableExtra("inpractice.ClicnicalTrialsItem.Array.EXTRA_SEARCH_CLINICALTRIALS");
				trialsResponse.items.remove(0);
				// Matched the same way as PubMed: the loaded item count must equal start.
				if (fragment.clinicalTrialsResponse.items.size() == start) {
					fragment.clinicalTrialsResponse.items.addAll(trialsResponse.items);
				} else {
					return;
				}
				break;
			}
			
			// An existing adapter only needs notifying, posted to run after this callback; without
			// one the current tab is built from scratch.
			if (fragment.resultsAdapter != null) {
				new Handler().post(new NotifyAdapterRunnable(this));
			} else {
				fragment.showCategory(fragment.selectedId, true);
			}
		}
	}
}
