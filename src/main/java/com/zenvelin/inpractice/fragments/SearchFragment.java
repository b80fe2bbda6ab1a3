/*
 * Shows the results of one search term split across six tabs: specialties, tools, drugs,
 * guidelines, PubMed and clinical trials. onCreateView() either starts a fresh search through
 * SearchAllStarter or restores saved responses. SearchResultReceiver fills the three response
 * fields and searchCompleted when the service broadcasts. showCategory() posts
 * ShowResultsRunnable, which reads those fields through the per-collection getters and stores the
 * adapter it builds in resultsAdapter. startSearch() asks for a further page, and the receiver
 * appends it; the receiver is registered before each service start.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.SearchManager;
import com.zenvelin.inpractice.data.objects.ClinicalTrialsResponse;
import com.zenvelin.inpractice.data.objects.GSASearchItem;
import com.zenvelin.inpractice.data.objects.PubMedResponse;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Layout id of the current tab. It is saved and restored, and it is redrawn when results
	 * arrive.
	 */
	int selectedId;
	
	/**
	 * True once an all-search success has arrived. It switches the empty-tab message from the
	 * search prompt to the no-results text.
	 */
	boolean searchCompleted = false;
	
	/**
	 * Result lists keyed by collection name. Each list starts with a header item, which the
	 * getters retitle.
	 */
	HashMap<String, ArrayList<GSASearchItem>> gsaResponse;
	PubMedResponse pubMedResponse;
	ClinicalTrialsResponse clinicalTrialsResponse;
	
	/**
	 * A single receiver instance, so each register and unregister call refers to the same object.
	 */
	BroadcastReceiver searchReceiver = new SearchResultReceiver(this);
	/**
	 * Set by ShowResultsRunnable when a tab has results. While it is null, the receiver redraws
	 * the tab instead of notifying an adapter.
	 */
	BaseExpandableListAdapter resultsAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment, null);
		// On tablets the left and right indicator views are hidden.
		if (getResources().getBoolean(R.bool.isTablet)) {
			v.findViewById(R.id.leftIndicatorView).setVisibility(View.GONE);
			v.findViewById(R.id.rightIndicatorView).setVisibility(View.GONE);
		}
		
		v.findViewById(R.id.specialtiesLayout).setOnClickListener(this);
		v.findViewById(R.id.toolsLayout).setOnClickListener(this);
		v.findViewById(R.id.drugsLayout).setOnClickListener(this);
		v.findViewById(R.id.guidelinesLayout).setOnClickListener(this);
		v.findViewById(R.id.pubmedLayout).setOnClickListener(this);
		v.findViewById(R.id.clinicalTrialsLayout).setOnClickListener(this);
		
		// On a fresh start, the default tab is specialties unless the arguments name another, and
		// a search runs only when a term was given.
		if (savedInstanceState == null) {
			int defaultSearchType = getArguments().getInt("inpractice.String.EXTRA_DEFAULT_OPTION", R.id.specialtiesLayout);
			selectedId = defaultSearchType;
			showCategory(defaultSearchType, false);
			String search = getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM");
			if (search != null) {
				startSearchAll();
			} else {
				// Without a term nothing will arrive, so the loading layout is hidden at once.
				v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			}
		} else {
			selectedId = savedInstanceState.getInt("inpractice.String.EXTRA_CURRENTLY_SELECTED_ID");
			searchCompleted = savedInstanceState.getBoolean("inpractice.Boolean.EXTRA_SEARCH_COMPLETED");
			gsaResponse = (HashMap<String, ArrayList<GSASearchItem>>) savedInstanceState.getSerializable("inpractice.String.EXTRA_GSA_RESPONSE");
			pubMedResponse = (PubMedResponse) savedInstanceState.getSerializable("inpractice.String.EXTRA_PUBMED_RESPONSE");
			clinicalTrialsResponse = (ClinicalTrialsResponse) savedInstanceState.getSerializable("inpractice.String.EXTRA_TRIALS_RESPONSE");
			
			// When no response was saved but a term exists, the search runs again; otherwise the
			// saved data is redrawn and the loading layout hidden.
			if (gsaResponse == null && pubMedResponse == null && clinicalTrialsResponse == null
					&& getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM") != null) {
				startSearchAll();
			} else {
				showCategory(selectedId, true);
			}
		}
		
		// The offline dialog is shown in addition to the steps above; a search already requested
		// is still posted.
		if(!AppUtils.isNetworkAvailable(getActivity())){
			DialogHelper.showDialog(getActivity(), null, getString(R.string.error_search_body), getString(R.string.ok));
		}
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreateView() on restore.
		super.onSaveInstanceState(outState);
		outState.putInt("inpractice.String.EXTRA_CURRENTLY_SELECTED_ID", selectedId);
		outState.putBoolean("inpractice.Boolean.EXTRA_SEARCH_COMPLETED", searchCompleted);
		// The responses go in as Serializable, so their classes must stay serializable for the
		// restore to work.
		outState.putSerializable("inpractice.String.EXTRA_GSA_RESPONSE", gsaResponse);
		outState.putSerializable("inpractice.String.EXTRA_PUBMED_RESPONSE", pubMedResponse);
		outState.putSerializable("inpractice.String.EXTRA_TRIALS_RESPONSE", clinicalTrialsResponse);
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}
	
	@Override
	public String getTitle(Context c) {
		return c.getString(R.string.search);
	}
	
	public void startSearchAll() {
		// Posted to a later message on this thread, so it runs after onCreateView() has returned its view.
		new Handler().post(new SearchAllStarter(this));
	}
	
	/**
	 * Requests one page from a single source, starting at item offset start. collection is left
	 * out when null; the receiver reads it back only for GSA pages. The reply is a search-success
	 * broadcast, which SearchResultReceiver appends to the matching response.
	 */
	public void startSearch(String collection, SearchManager.SearchType searchType, int start) {
		String searchTerm = getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM");
		
		// Registered before the service starts so the reply is caught; the receiver unregisters
		// itself when a result arrives.
		getActivity().registerReceiver(searchReceiver, SearchManager.searchFilter());
		Intent intent = new Intent(getActivity(), SearchManager.class);
		intent.setAction("inpractice.SearchManager.ACTION_SEARCH");
		if (collection != null) {
			intent.putExtra("inpractice.String.EXTRA_SEARCH_COLLECTION", collection);
		}
		intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM", searchTerm);
		intent.putExtra("inpractice.SearchType.EXTRA_SEARCH_TYPE", searchType);
		intent.putExtra("inpractice.Integer.EXTRA_SEARCH_START", start);
		getActivity().startService(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Each of the six category layouts is a click target, and its id picks the tab.
		showCategory(v.getId(), true);
	}
	
	/**
	 * Accepts either a category layout id, which is mapped to its highlight, or a highlight id,
	 * which is used as it is. It hides all six highlights now, then posts a
	 * ScrollToCategoryRunnable 100 ms later to scroll to and show the chosen one. Nothing happens
	 * when parentView is null.
	 */
	void highlightCategory(View parentView, int buttonId) {
		if (parentView != null) {
			// ids that are not category layouts are used as highlight ids directly
			int highlightId = buttonId;
			
			switch (buttonId) {
			case R.id.specialtiesLayout:
				highlightId = R.id.specialtiesHighlight;
				break;
				
			case R.id.toolsLayout:
				highlightId = R.id.toolsHighlight;
				break;
				
			case R.id.drugsLayout:
				highlightId = R.id.drugsHighlight;
				break;
				
			case R.id.guidelinesLayout:
				highlightId = R.id.guidelinesHighlight;
				break;
				
			case R.id.pubmedLayout:
				highlightId = R.id.pubmedHighlight;
				break;
				
			case R.id.clinicalTrialsLayout:
				highlightId = R.id.clinicalTrialsHighlight;
				break;
			}
			
			// Every highlight is cleared first so that only the posted one becomes visible.
			parentView.findViewById(R.id.specialtiesHighlight).setVisibility(View.INVISIBLE);
			parentView.findViewById(R.id.toolsHighlight).setVisibility(View.INVISIBLE);
			parentView.findViewById(R.id.drugsHighlight).setVisibility(View.INVISIBLE);
			parentView.findViewById(R.id.guidelinesHighlight).setVisibility(View.INVISIBLE);
			parentView.findViewById(R.id.pubmedHighlight).setVisibility(View.INVISIBLE);
			parentView.findViewById(R.id.clinicalTrialsHighlight).setVisibility(View.INVISIBLE);
			
			new Handler().postDelayed(new ScrollToCategoryRunnable(this, highlightId), 100);
		}
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
	
	public void showCategory(int buttonId, boolean hideLoading) {
		// Does nothing when getActivity() is null. Otherwise the work is posted to run after the current
		// message.
		if (getActivity() != null) {
			// hideLoading is passed to the runnable, which hides the loading layout only when it
			// is true.
			new Handler().post(new ShowResultsRunnable(this, buttonId, hideLoading));
		}
	}
	
	// the first item of each result list is a header that receives the collection title
	final Hashtable< String, ArrayList<GSASearchItem> > getSpecialtiesResults() {
		Hashtable< String, ArrayList<GSASearchItem> > specialtiesResults = null; 
		// Returns null when no search data exists, and an empty table when no collection has hits;
		// ShowResultsRunnable treats both as empty.
		if (gsaResponse != null) {
			specialtiesResults = new Hashtable< String, ArrayList<GSASearchItem> >();
			// Collections come from the table of contents, so response entries that no toc names
			// are not shown.
			ArrayList<TableOfContents> tocs = ContentManager.getTocsCopy();
			for (TableOfContents toc : tocs) {
				final ArrayList<GSASearchItem> results = gsaResponse.get(toc.SpecialtyCollection);
				// A list of size 1 holds only its header and is skipped; a header plus 3 hits has
				// size 4 and is kept.
				if (results != null && results.size() > 1) {
					// This writes into the list held in gsaResponse, so the new title is also part
					// of the saved state.
					results.get(0).title = toc.SpecialtyCollectionTitle;
					specialtiesResults.put(toc.SpecialtyCollection, results);
				}
			}
		}
		return specialtiesResults;
	}
	
	/**
	 * Same steps as getSpecialtiesResults(), using each toc's tool collection and tool title.
	 */
	final Hashtable< String, ArrayList<GSASearchItem> > getToolsResults() {
		Hashtable< String, ArrayList<GSASearchItem> > toolsResults = null; 
		if (gsaResponse != null) {
			toolsResults = new Hashtable< String, ArrayList<GSASearchItem> >();
			ArrayList<TableOfContents> tocs = ContentManager.getTocsCopy();
			for (TableOfContents toc : tocs) {
				final ArrayList<GSASearchItem> results = gsaResponse.get(toc.ToolCollection);
				if (results != null && results.size() > 1) {
					results.get(0).title = toc.ToolCollectionTitle;
					toolsResults.put(toc.ToolCollection, results);
				}
			}
		}
		return toolsResults;
	}
	
	/**
	 * Same steps as getSpecialtiesResults(), using each toc's drug collection and drug title.
	 */
	final Hashtable< String, ArrayList<GSASearchItem> > getDrugsResults() {
		Hashtable< String, ArrayList<GSASearchItem> > drugsResults = null; 
		if (gsaResponse != null) {
			drugsResults = new Hashtable< String, ArrayList<GSASearchItem> >();
			ArrayList<TableOfContents> tocs = ContentManager.getTocsCopy();
			for (TableOfContents toc : tocs) {
				final ArrayList<GSASearchItem> results = gsaResponse.get(toc.DrugCollection);
				if (results != null && results.size() > 1) {
					results.get(0).title = toc.DrugCollectionTitle;
					drugsResults.put(toc.DrugCollection, results);
				}
			}
		}
		return drugsResults;
	}
	
	/**
	 * Same steps as getSpecialtiesResults(), using each toc's guidelines collection and guidelines
	 * title.
	 */
	final Hashtable< String, ArrayList<GSASearchItem> > getGuidelinesResults() {
		Hashtable< String, ArrayList<GSASearchItem> > guidelinesResults = null; 
		if (gsaResponse != null) {
			guidelinesResults = new Hashtable< String, ArrayList<GSASearchItem> >();
			ArrayList<TableOfContents> tocs = ContentManager.getTocsCopy();
			for (TableOfContents toc : tocs) {
				final ArrayList<GSASearchItem> results = gsaResponse.get(toc.GuidelinesCollection);
				if (results != null && results.size() > 1) {
					results.get(0).title = toc.GuidelinesCollectionTitle;
					guidelinesResults.put(toc.GuidelinesCollection, results);
				}
			}
		}
		return guidelinesResults;
	}
	
	@Override
	public String getContentId() {
		return null;
	}
	
	@Override
	public String getContentUrl() {
		return null;
	}
	
	@Override
	public void onLeave() {
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
