/*
 * Builds the result list for one category tab in the fragment's view. It highlights the tab, picks
 * that tab's results, and either installs a new adapter on the expandable list or shows a message
 * when there is nothing to list. The four GSA tabs read grouped results through the fragment's
 * getters, while PubMed and clinical trials read their response objects directly. Afterwards it
 * records the tab as selected and, when asked, hides the loading layout.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.adapters.ClinicalTrialsAdapter;
import com.zenvelin.inpractice.data.adapters.GSASearchAdapter;
import com.zenvelin.inpractice.data.adapters.GSASearchType;
import com.zenvelin.inpractice.data.adapters.PubMedResultsAdapter;
import com.zenvelin.inpractice.data.objects.GSASearchItem;

import java.util.ArrayList;
import java.util.Hashtable;

class ShowResultsRunnable implements Runnable {

	final SearchFragment fragment;
	final int categoryId;
	final boolean hideLoading;
	
	ShowResultsRunnable(SearchFragment fragment, int categoryId, boolean hideLoading) {
		this.fragment = fragment;
		this.categoryId = categoryId;
		this.hideLoading = hideLoading;
	}

	@Override
	public void run() {
		View v = fragment.getView();
		// Because this runs as a posted message, the view may be gone by then; in that case
		// nothing changes, not even selectedId.
		if (v != null) {
			final Hashtable< String, ArrayList<GSASearchItem> > groups;
			final ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.searchResultsExpandableListView);
			final TextView textView = (TextView) v.findViewById(R.id.noContentLayout);
			
			switch (categoryId) {
			case R.id.specialtiesLayout:
				// A highlight id is passed here, which highlightCategory() uses unchanged.
				fragment.highlightCategory(fragment.getView(), R.id.specialtiesHighlight);
				
				groups = fragment.getSpecialtiesResults();
				// null means there is no search data yet, and empty means there is data but no
				// hits for this tab; searchCompleted picks the message.
				if (groups == null || groups.size() == 0) {
					if (fragment.searchCompleted) {
						textView.setText(R.string.no_results_for_selection);
					} else {
						textView.setText(R.string.enter_search);
					}
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
					// A new adapter is built on each display and replaces the fragment's previous
					// one, so a later notify reaches the list on screen.
					listView.setGroupIndicator(null);
					fragment.resultsAdapter = new GSASearchAdapter(fragment, GSASearchType.Specialties, groups);
					listView.setAdapter(fragment.resultsAdapter);
				}
				break;
				
			case R.id.toolsLayout:
				fragment.highlightCategory(fragment.getView(), R.id.toolsHighlight);
				
				groups = fragment.getToolsResults();
				if (groups == null || groups.size() == 0) {
					if (fragment.searchCompleted) {
						textView.setText(R.string.no_results_for_selection);
					} else {
						textView.setText(R.string.enter_search);
					}
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
					listView.setGroupIndicator(null);
					fragment.resultsAdapter = new GSASearchAdapter(fragment, GSASearchType.Tools, groups);
					listView.setAdapter(fragment.resultsAdapter);
				}
				break;
				
			case R.id.drugsLayout:
				fragment.highlightCategory(fragment.getView(), R.id.drugsHighlight);
				
				groups = fragment.getDrugsResults();
				if (groups == null || groups.size() == 0) {
					if (fragment.searchCompleted) {
						textView.setText(R.string.no_results_for_selection);
					} else {
						textView.setText(R.string.enter_search);
					}
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
					listView.setGroupIndicator(null);
					fragment.resultsAdapter = new GSASearchAdapter(fragment, GSASearchType.Drugs, groups);
					listView.setAdapter(fragment.resultsAdapter);
				}
				break;
				
			case R.id.guidelinesLayout:
				fragment.highlightCategory(fragment.getView(), R.id.guidelinesHighlight);
				
				groups = fragment.getGuidelinesResults();
				if (groups == null || groups.size() == 0) {
					if (fragment.searchCompleted) {
						textView.setText(R.string.no_results_for_selection);
					} else {
						textView.setText(R.string.enter_search);
					}
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
					listView.setGroupIndicator(null);
					fragment.resultsAdapter = new GSASearchAdapter(fragment, GSASearchType.Guidelines, groups);
					listView.setAdapter(fragment.resultsAdapter);
				}
				break;
				
			case R.id.pubmedLayout:
				fragment.highlightCategory(fragment.getView(), R.id.pubmedHighlight);
				
				// Any item at all counts as results here, since these lists are not grouped by
				// collection.
				if (fragment.pubMedResponse != null 
						&& fragment.pubMedResponse.items != null 
						&& fragment.pubMedResponse.items.size() != 0) {
					textView.setVisibility(View.GONE);
					listView.setGroupIndicator(null);
					fragment.resultsAdapter = new PubMedResultsAdapter(fragment, fragment.pubMedResponse);
					listView.setAdapter(fragment.resultsAdapter);
				} else {
					if (fragment.searchCompleted) {
						textView.setText(R.string.no_results_for_selection);
					} else {
						textView.setText(R.string.enter_search);
					}
					textView.setVisibility(View.VISIBLE);
				}
				break;
				
			case R.id.clinicalTrialsLayout:
				fragment.highlightCategory(fragment.getView(), R.id.clinicalTrialsHighlight);
				
				if (fragment.clinicalTrialsResponse != null 
						&& fragment.clinicalTrialsResponse.items != null 
						&& fragment.clinicalTrialsResponse.items.size() != 0) {
					textView.setVisibility(View.GONE);
					listView.setGroupIndicator(null);
					fragment.resultsAdapter = new ClinicalTrialsAdapter(fragment, fragment.clinicalTrialsResponse);
					listView.setAdapter(fragment.resultsAdapter);
				} else {
					if (fragment.searchCompleted) {
						textView.setText(R.string.no_results_for_selection);
					} else {
						// Before a search completes, clinical trials use their own prompt string.
						textView.setText(R.string.enter_search_ct);
					}
					textView.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			// This is set even when the tab shows only a message, and even for an id that matches
			// no case, so later results redraw this tab.
			fragment.selectedId = categoryId;
			
			// The initial call passes false, so a search started in onCreateView() keeps the loading layout
			// visible.
			if (hideLoading) {
				v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			}
		}
	}
}
