/*
 * Runs searches as an IntentService. The search-all action records the term on the server and runs
 * GSA, PubMed and ClinicalTrials searches one after another, ending in a single combined
 * broadcast; the single-search action fetches one page from one source. Each listener class builds
 * and enqueues its own request on RequestManager in its constructor, then turns the onStatus,
 * onError and onResponse callbacks into broadcast intents. Receivers register with allSearchFilter
 * or searchFilter and read results from extras keyed by the same strings used here.
 */
package com.zenvelin.inpractice.data;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.ClinicalTrialsResponse;
import com.zenvelin.inpractice.data.objects.GSASearchItem;
import com.zenvelin.inpractice.data.objects.PubMedResponse;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.InsertSearchRequest;
import com.zenvelin.inpractice.data.requests.InsertSearchRequest.InsertSearchResponseObject;
import com.zenvelin.inpractice.data.requests.SearchClinicalTrialsRequest;
import com.zenvelin.inpractice.data.requests.SearchClinicalTrialsRequest.SearchClinicalTrialsResponseObject;
import com.zenvelin.inpractice.data.requests.SearchGSARequest;
import com.zenvelin.inpractice.data.requests.SearchGSARequest.SearchGSAResponseObject;
import com.zenvelin.inpractice.data.requests.SearchPubMedRequest;
import com.zenvelin.inpractice.data.requests.SearchPubMedRequest.SearchPubMedResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An IntentService subclass for handling asynchronous requests (specified by
 * Intent) on a background thread.
 */
public class SearchManager extends IntentService {
	/**
	 * Chooses which request a listener builds; it also travels as a serializable extra in both
	 * directions.
	 */
	public enum SearchType {
		GSA, PubMed, ClinicalTrials
	}

	public SearchManager() {
		super("SearchManager");
	}

	/**
	 * Runs on the service's worker thread but only starts requests; results arrive later through
	 * listener callbacks. A null or unrecognised action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		if (action != null) {
			if (action.equals("inpractice.SearchManager.ACTION_SEARCH_ALL")) {
				String searchTerm = intent
						.getStringExtra("inpractice.String.EXTRA_SEARCH_TERM");
				// The insert and the search are separate requests with separate listeners, so a
				// failed insert does not stop the search.
				new InsertSearchListener(searchTerm);
				new SearchAllListener(searchTerm);
			} else if (action.equals("inpractice.SearchManager.ACTION_SEARCH")) {
				String searchTerm = intent
						.getStringExtra("inpractice.String.EXTRA_SEARCH_TERM");
				// The start defaults to 0 when the extra is absent.
				int searchStart = intent.getIntExtra(
						"inpractice.Integer.EXTRA_SEARCH_START", 0);
				String collection = intent
						.getStringExtra("inpractice.String.EXTRA_SEARCH_COLLECTION");
				// An absent collection becomes the empty string, the same value that
				// SearchAllListener passes for GSA.
				if (collection == null)
					collection = "";
				// The caller must supply this extra: a missing one gives null, and switching on a
				// null enum in SearchListener throws NullPointerException.
				SearchType searchType = (SearchType) intent
						.getSerializableExtra("inpractice.SearchType.EXTRA_SEARCH_TYPE");
				new SearchListener(collection, searchTerm, searchType,
						searchStart);
			}
		}
	}

	/**
	 * These are the actions a search-all receiver needs; insert failures are included because
	 * search-all also inserts the term.
	 */
	public static IntentFilter allSearchFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("inpractice.SearchManager.ACTION_SEARCH_ALL_FAILED");
		intentFilter.addAction("inpractice.SearchManager.ACTION_SEARCH_ALL_SUCCESS");
		intentFilter.addAction("inpractice.SearchManager.ACTION_INSERT_SEARCH_FAILED");
		return intentFilter;
	}

	/**
	 * These are the actions a single-search receiver needs, including insert failures.
	 */
	public static IntentFilter searchFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("inpractice.SearchManager.ACTION_SEARCH_FAILED");
		intentFilter.addAction("inpractice.SearchManager.ACTION_SEARCH_SUCCESS");
		intentFilter.addAction("inpractice.SearchManager.ACTION_INSERT_SEARCH_FAILED");
		return intentFilter;
	}

	/**
	 * Fetches one page from one source; the constructor enqueues the request at once, so creating
	 * the object is what starts the search.
	 */
	private class SearchListener implements RequestListener {
		private String collection;
		private String searchTerm;
		private SearchType searchType;
		private int start;

		public SearchListener(String collection, String searchTerm,
				SearchType searchType, int start) {
			this.collection = collection;
			this.searchTerm = searchTerm;
			this.searchType = searchType;
			this.start = start;
			final NetworkRequest request;
			// Every source is asked for a page of 25 results beginning at start; only GSA uses the
			// collection.
			switch (this.searchType) {
			case ClinicalTrials: {
				request = new SearchClinicalTrialsRequest(this,
						this.searchTerm, this.start, 25);
				break;
			}
			case GSA: {
				request = new SearchGSARequest(this, collection,
						this.searchTerm, this.start, 25);
				break;
			}
			case PubMed: {
				request = new SearchPubMedRequest(this, this.searchTerm,
						this.start, 25);
				break;
			}
			default: {
				request = null;
				break;
			}
			}
			RequestManager.getInstance().enqueue(request);
		}

		/**
		 * The failure broadcast carries the term and, when there is an exception, only its class
		 * name, since the exception object itself is not put in the intent.
		 */
		private void sendFailure(Exception e) {
			Intent intent = new Intent(
					"inpractice.SearchManager.ACTION_SEARCH_FAILED");
			intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM", searchTerm);
			if (e != null) {
				intent.putExtra("inpractice.String.EXTRA_EXCEPTION", e
						.getClass().getName());
			}
			sendBroadcast(intent);
		}

		/**
		 * Any status callback counts as a failure, with no exception name attached.
		 */
		@Override
		public void onStatus(StatusLine status) {
			sendFailure(null);
		}

		@Override
		public void onError(Exception e) {
			sendFailure(e);
		}

		@Override
		public void onResponse(final ResponseObject result) {
			// Errors reported inside a normal response are logged and broadcast as a failure, the
			// same way as transport errors.
			if (result.Status.hasError()) {
				Log.d("ContentManager", "Server error: "
						+ result.Status.Code + " : "
						+ result.Status.Description + " : "
						+ result.Status.Message);
				sendFailure(null);
			} else
				switch (this.searchType) {
				case ClinicalTrials: {
					SearchClinicalTrialsResponseObject castResult = (SearchClinicalTrialsResponseObject) result;
					ClinicalTrialsResponse searchResult = null;
					try {
						searchResult = (ClinicalTrialsResponse) AppUtils.parseJson(
								castResult.ResponseMessage,
								ClinicalTrialsResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A parse exception is swallowed and leaves searchResult null; the failure
					// broadcast then has no term or exception extra, unlike sendFailure.
					if (searchResult == null) {
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_FAILED");
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_SUCCESS");
						// The term, start and type are echoed back so a receiver can match the
						// result to the request and page it made.
						intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM",
								searchTerm);
						intent.putExtra("inpractice.Integer.EXTRA_SEARCH_START",
								start);
						intent.putExtra(
								"inpractice.SearchType.EXTRA_SEARCH_TYPE",
								searchType);
						intent.putExtra("inpractice.ClicnicalTrialsItem.Array.EXTRA_SEARCH_CLINICALTRIALS",
								searchResult);
						sendBroadcast(intent);
					}

					break;
				}
				case GSA: {
					try {
						SearchGSAResponseObject castResult = (SearchGSAResponseObject) result;
						// The response is a JSON object that maps each key to an array of items;
						// for example {"a":[x,y],"b":[]} becomes a mapped to [x,y] and b mapped to
						// [], with each element parsed as a GSASearchItem.
						HashMap<String, ArrayList<GSASearchItem>> searchResult = new HashMap<String, ArrayList<GSASearchItem>>();
						JSONObject json = new JSONObject(
								castResult.ResponseMessage);
						Iterator<String> iter = json.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							// A key whose value is not an array gives null here, so length()
							// throws and the catch broadcasts a failure.
							JSONArray items = json.optJSONArray(key);
							ArrayList<GSASearchItem> resultList = new ArrayList<GSASearchItem>(
									items.length());
							for (int i = 0; i < items.length(); i++) {
								GSASearchItem item = (GSASearchItem) AppUtils.parseJson(items.get(i)
										.toString(), GSASearchItem.class);
								resultList.add(item);
							}
							searchResult.put(key, resultList);

						}
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_SUCCESS");
						// Only the GSA branch echoes the collection.
						intent.putExtra("inpractice.String.EXTRA_SEARCH_COLLECTION",
								this.collection);
						intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM",
								searchTerm);
						intent.putExtra("inpractice.Integer.EXTRA_SEARCH_START",
								start);
						intent.putExtra(
								"inpractice.SearchType.EXTRA_SEARCH_TYPE",
								searchType);
						// Receivers read the GSA map from this key, which SearchAllListener also
						// uses.
						intent.putExtra(
								"inpractice.PubMedItemArray.EXTRA_SEARCH_GSA",
								searchResult);
						sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_FAILED");
						sendBroadcast(intent);
					}
					break;
				}
				case PubMed: {
					SearchPubMedResponseObject castResult = (SearchPubMedResponseObject) result;
					PubMedResponse searchResult = null;
					try {
						searchResult = (PubMedResponse) AppUtils.parseJson(castResult.ResponseMessage,
								PubMedResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (searchResult == null) {
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_FAILED");
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_SUCCESS");
						intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM",
								searchTerm);
						intent.putExtra("inpractice.Integer.EXTRA_SEARCH_START",
								start);
						intent.putExtra(
								"inpractice.SearchType.EXTRA_SEARCH_TYPE",
								searchType);
						intent.putExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_PUBMED",
								searchResult);
						sendBroadcast(intent);
					}
					break;
				}
				}
		}
	}

	/**
	 * Chains three requests through one listener. searchType serves as the stage and moves from
	 * GSA to PubMed to ClinicalTrials, and each stage's result stays in a field until the last
	 * stage broadcasts them all together. A server or transport error at any stage, or a GSA parse
	 * failure, ends the chain with ACTION_SEARCH_ALL_FAILED, so no partial results are sent.
	 */
	private class SearchAllListener implements RequestListener {
		private HashMap<String, ArrayList<GSASearchItem>> gsaResults;
		private PubMedResponse pubMedResponse;
		private ClinicalTrialsResponse clinicalTrialsResponse;
		private String searchTerm;
		private SearchType searchType;

		public SearchAllListener(String searchTerm) {
			this.searchTerm = searchTerm;
			// The chain always starts with GSA.
			this.searchType = SearchType.GSA;
			RequestManager.getInstance().enqueue(buildRequest());
		}

		/**
		 * Builds the request for the current stage: always the first page of 25, with an empty GSA
		 * collection.
		 */
		private NetworkRequest buildRequest() {
			NetworkRequest request = null;
			switch (this.searchType) {
			case ClinicalTrials: {
				request = new SearchClinicalTrialsRequest(this,
						this.searchTerm, 0, 25);
				break;
			}
			case GSA: {
				request = new SearchGSARequest(this, "", this.searchTerm, 0,
						25);
				break;
			}
			case PubMed: {
				request = new SearchPubMedRequest(this, this.searchTerm, 0,
						25);
				break;
			}
			}
			return request;
		}

		private void sendFailure(Exception e) {
			Intent intent = new Intent(
					"inpractice.SearchManager.ACTION_SEARCH_ALL_FAILED");
			intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM", searchTerm);
			if (e != null) {
				intent.putExtra("inpractice.String.EXTRA_EXCEPTION", e
						.getClass().getName());
			}
			sendBroadcast(intent);
		}

		@Override
		public void onStatus(StatusLine status) {
			sendFailure(null);
		}

		@Override
		public void onError(Exception e) {
			sendFailure(e);
		}

		@Override
		public void onResponse(final ResponseObject result) {
			// Whichever stage reports the error, the chain stops here, since the next request is
			// enqueued only on success.
			if (result.Status.hasError()) {
				Log.d("ContentManager", "Server error: "
						+ result.Status.Code + " : "
						+ result.Status.Description + " : "
						+ result.Status.Message);
				sendFailure(null);
			} else
				switch (this.searchType) {
				case ClinicalTrials: {
					SearchClinicalTrialsResponseObject castResult = (SearchClinicalTrialsResponseObject) result;
					this.clinicalTrialsResponse = null;
					try {
						this.clinicalTrialsResponse = (ClinicalTrialsResponse) AppUtils.parseJson(
								castResult.ResponseMessage,
								ClinicalTrialsResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Success is sent even when ClinicalTrials parsing failed, and the PubMed and
					// ClinicalTrials extras are left out when null. gsaResults is always set on
					// this path, because the chain reaches this stage only after GSA parsed fully.
					Intent intent = new Intent(
							"inpractice.SearchManager.ACTION_SEARCH_ALL_SUCCESS");
					intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM",
							searchTerm);
					intent.putExtra("inpractice.PubMedItemArray.EXTRA_SEARCH_GSA",
							gsaResults);
					if (pubMedResponse != null)
						intent.putExtra(
								"inpractice.PubMedItemArray.EXTRA_SEARCH_PUBMED",
								pubMedResponse);
					if (clinicalTrialsResponse != null)
						intent.putExtra("inpractice.ClicnicalTrialsItem.Array.EXTRA_SEARCH_CLINICALTRIALS",
								clinicalTrialsResponse);
					sendBroadcast(intent);

					break;
				}
				case GSA: {
					SearchGSAResponseObject castResult = (SearchGSAResponseObject) result;
					this.gsaResults = null;
					try {
						this.gsaResults = new HashMap<String, ArrayList<GSASearchItem>>();
						JSONObject json = new JSONObject(
								castResult.ResponseMessage);
						Iterator<String> iter = json.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							JSONArray items = json.optJSONArray(key);
							ArrayList<GSASearchItem> resultList = new ArrayList<GSASearchItem>(
									items.length());
							for (int i = 0; i < items.length(); i++) {
								GSASearchItem item = (GSASearchItem) AppUtils.parseJson(items.get(i)
										.toString(), GSASearchItem.class);
								resultList.add(item);
							}
							this.gsaResults.put(key, resultList);
						}
						// The stage advances only after every key has parsed; a parse error stops
						// the chain in the catch below, whose broadcast matches what sendFailure
						// sends.
						this.searchType = SearchType.PubMed;

						RequestManager.getInstance().enqueue(buildRequest());
					} catch (Exception e) {
						Intent intent = new Intent(
								"inpractice.SearchManager.ACTION_SEARCH_ALL_FAILED");
						intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM",
								searchTerm);
						intent.putExtra("inpractice.String.EXTRA_EXCEPTION", e
								.getClass().getName());
						sendBroadcast(intent);
						e.printStackTrace();
					}
					break;
				}
				case PubMed: {
					SearchPubMedResponseObject castResult = (SearchPubMedResponseObject) result;
					// Unlike GSA, a PubMed parse failure is not fatal: pubMedResponse stays null,
					// the chain still moves on, and the final broadcast omits the PubMed extra.
					this.pubMedResponse = null;
					try {
						this.pubMedResponse = (PubMedResponse) AppUtils.parseJson(
								castResult.ResponseMessage, PubMedResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					this.searchType = SearchType.ClinicalTrials;
					RequestManager.getInstance().enqueue(buildRequest());

					break;
				}
				}
		}
	}

	/**
	 * Records the term on the server together with the autocomplete last-modified value from
	 * AppUtils. On success the returned SearchId goes to ContentManager.setSearchId, and the
	 * tracking entries in PlayerPianoManager read the search id through
	 * ContentManager.getSearchId.
	 */
	private class InsertSearchListener implements RequestListener {
		private String searchTerm;

		public InsertSearchListener(String searchTerm) {
			this.searchTerm = searchTerm;
			InsertSearchRequest insertRequest = new InsertSearchRequest(this,
					this.searchTerm,
					AppUtils.getAutoCompleteLastModified(SearchManager.this));
			RequestManager.getInstance().enqueue(insertRequest);
		}

		private void sendInsertFailure(Exception e) {
			Intent intent = new Intent(
					"inpractice.SearchManager.ACTION_INSERT_SEARCH_FAILED");
			intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM", searchTerm);
			if (e != null) {
				intent.putExtra("inpractice.String.EXTRA_EXCEPTION", e
						.getClass().getName());
			}
			sendBroadcast(intent);
		}

		@Override
		public void onStatus(StatusLine status) {
			sendInsertFailure(null);
		}

		@Override
		public void onError(Exception e) {
			sendInsertFailure(e);
		}

		@Override
		public void onResponse(final ResponseObject result) {
			// Server errors are logged and broadcast as an insert failure that carries the term.
			if (result.Status.hasError()) {
				Log.d("ContentManager", "Server error: "
						+ result.Status.Code + " : "
						+ result.Status.Description + " : "
						+ result.Status.Message);
				sendInsertFailure(null);
			} else {
				// A wrong response class lands in the catch, which sends an insert failure without
				// the term or exception extras.
				try {
					ContentManager
							.setSearchId(((InsertSearchResponseObject) result).SearchId);
				} catch (Exception e) {
					e.printStackTrace();
					sendBroadcast(new Intent(
							"inpractice.SearchManager.ACTION_INSERT_SEARCH_FAILED"));
				}
			}
		}
	}
}
