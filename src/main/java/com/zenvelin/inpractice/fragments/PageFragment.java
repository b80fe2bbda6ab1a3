/*
 * Shows one content page whose GUID is kept in the fragment arguments, changing that argument when
 * the reader moves to the previous or next page. refreshContent shows a loading screen, then
 * either binds a cached ContentItem and asks ContentManager for page details, or asks
 * ContentManager for the content itself. Replies come back as broadcasts to DetailsReceiver and
 * PageContentReceiver, which write into the package-private fields and post DetailsUpdater or
 * ContentUpdater to the UI thread. bindContent fills the views, prefetches stale neighbouring
 * pages and queues a what's-new request, whose answer reaches WhatsNewListener and then
 * WhatsNewUpdater.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ContentType;
import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.TableOfContents;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;
import com.zenvelin.inpractice.data.requests.RequestBatch;
import com.zenvelin.inpractice.widgets.EmbedsTextView;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

import java.util.ArrayList;

/**
 * Hosts one content page. The current page id is read from getArguments() under
 * "inpractice.String.EXTRA_PAGE_GUID", and both receivers compare broadcasts against it.
 */
public class PageFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Registered in requestPageDetails and requestContent. Unregistered in refreshContent and
	 * onDestroy, and by DetailsReceiver itself once its page's reply arrives.
	 */
	private BroadcastReceiver detailsReceiver = new DetailsReceiver(this);
	private BroadcastReceiver contentReceiver = new PageContentReceiver(this);
	
	/**
	 * Written by DetailsReceiver from the details broadcast. When false, DetailsUpdater shows the
	 * refresh banner; a tap on the banner sets it back to true.
	 */
	boolean isCurrent;
	/**
	 * Returned by getSubtitle. Cleared by showLoading and by requestContent(true), so a label from
	 * the previous page is never shown for the next one.
	 */
	String cmeLabel;
	/**
	 * Null means nothing is bound yet. ContentUpdater only binds when this is set and the loading
	 * layout is still visible.
	 */
	ContentItem contentItem;
	/**
	 * Stays null until WhatsNewListener receives a successful response. A failed request leaves
	 * the earlier value in place.
	 */
	GetWhatsNewRequest.GetWhatsNewResponseObject whatsNewResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.page_fragment, null);
		
		// Set up link buttons
		rootView.findViewById(R.id.refreshLayout).setOnClickListener(this);
		rootView.findViewById(R.id.closeRefreshImage).setOnClickListener(this);
		rootView.findViewById(R.id.whatsNewText).setOnClickListener(this);
		rootView.findViewById(R.id.moreInfoText).setOnClickListener(this);
		rootView.findViewById(R.id.previousLayout).setOnClickListener(this);
		rootView.findViewById(R.id.upClickable).setOnClickListener(this);
		rootView.findViewById(R.id.nextLayout).setOnClickListener(this);
		
		// A new view always starts as current; only a later details broadcast can mark it stale.
		isCurrent=true;
		refreshContent(rootView);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean isTitleVisible() {
		return true;
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.specialties);
	}
	
	/**
	 * A null rootView falls back to getView(). If that is also null, nothing is unregistered or
	 * requested.
	 */
	public void refreshContent(View rootView) {
		// Content data
		if (rootView==null) {
			rootView = getView();
		}
		// With no view there is nothing to bind, so neither receiver is touched and no request
		// starts.
		if (rootView!=null) {
			// Both receivers are dropped first so that the following request calls register them
			// afresh for the page now in the arguments.
			try { getActivity().unregisterReceiver(detailsReceiver); } catch (Exception e) {}
			try { getActivity().unregisterReceiver(contentReceiver); } catch (Exception e) {}
			
			// Show initial loading screen
			showLoading(rootView);
			
			// The page is looked up in the local object store by its GUID. On a miss the content
			// is fetched; on a hit it is bound at once and only its details are requested.
			contentItem = (ContentItem)AppUtils.loadObject(getActivity(), getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
			if (contentItem==null) {
				requestContent(true);
			}
			else {
				bindContent(rootView);
				
				// Request any details we don't know about
				requestPageDetails();
			}
		}
	}
	
	/**
	 * Besides swapping in the spinner, this scrolls back to the top, hides the refresh banner and
	 * clears the CME label, so the next page starts from a clean state.
	 */
	private void showLoading(View rootView) {
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
		((ScrollView)rootView.findViewById(R.id.contentScroll)).scrollTo(0, 0);
		rootView.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
		cmeLabel = null;
	}
	
	final void requestPageDetails() {
		// The receiver is registered before the service is started, so a reply broadcast that
		// comes back quickly is not missed.
		getActivity().registerReceiver(detailsReceiver, ContentManager.buildDetailsFilter());
		Intent intent = new Intent(getActivity(), ContentManager.class);
		intent.setAction("inpractice.ContentManager.ACTION_PAGE_DETAILS");
		intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
		getActivity().startService(intent);
	}
	
	/**
	 * loading=true clears the item and label for a full reload. false, as used by DetailsUpdater,
	 * keeps the current page visible while newer content is fetched.
	 */
	void requestContent(boolean loading) {
		if (loading) {
			contentItem = null;
			cmeLabel = null;
		}
		getActivity().registerReceiver(contentReceiver, ContentManager.buildContentFilter());
		Intent intent = new Intent(getActivity(), ContentManager.class);
		intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
		intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
		getActivity().startService(intent);
	}
	
	@Override
	public void onLeave() {
		// Table pages pass true to setScreenOrientation and every other type passes false. Nothing
		// happens if no content was ever bound.
		if (contentItem!=null) {
			switch (contentItem.getType()) {
				case EvidenceRating:
					AppUtils.setScreenOrientation(getActivity(), false);
					break;
				case Table:
					AppUtils.setScreenOrientation(getActivity(), true);
					break;
				default:
					AppUtils.setScreenOrientation(getActivity(), false);
					break;
			}
		}
		
	}
	
	/**
	 * The caller must have set contentItem, because it is dereferenced without a check. Every
	 * branch ends by showing contentLayout and hiding loadingLayout, and ContentUpdater reads that
	 * as "already bound".
	 */
	void bindContent(View rootView) {
		if (rootView!=null) {
			Log.d("GUID Log", contentItem.Id+"");
			
			// Tables show only a caption, evidence ratings show none of the chapter, author,
			// review or caption views, and all other types show the chapter, author and review
			// views.
			switch (contentItem.getType()) {
				case Table:
					AppUtils.setScreenOrientation(getActivity(), true);
					rootView.findViewById(R.id.chapterText).setVisibility(View.GONE);
					rootView.findViewById(R.id.authorLayout).setVisibility(View.GONE);
					rootView.findViewById(R.id.reviewLayout).setVisibility(View.GONE);
					rootView.findViewById(R.id.captionText).setVisibility(View.VISIBLE);
					break;
				case EvidenceRating:
					AppUtils.setScreenOrientation(getActivity(), false);
					rootView.findViewById(R.id.chapterText).setVisibility(View.GONE);
					rootView.findViewById(R.id.authorLayout).setVisibility(View.GONE);
					rootView.findViewById(R.id.reviewLayout).setVisibility(View.GONE);
					rootView.findViewById(R.id.captionText).setVisibility(View.GONE);
					break;
				default:
					AppUtils.setScreenOrientation(getActivity(), false);
					rootView.findViewById(R.id.chapterText).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.authorLayout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.reviewLayout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.captionText).setVisibility(View.GONE);
					break;
			}
			
			// Look for chapter
			String pageGuid = getArguments().getString("inpractice.String.EXTRA_PAGE_GUID");
			TableOfContents tableOfContents = ContentManager.findToc(pageGuid);
			
			ChapterContent chapterContent = null;
			HeirarchyObject objGuid = null;
			HeirarchyObject hierarchyPrevious = null;
			HeirarchyObject hierarchyNext = null;
			// The table of contents supplies this page's chapter and its previous and next
			// neighbours. If the page is not in any table, all four stay null, and the footer and
			// author lines fall back below.
			if (tableOfContents!=null && objGuid == null ) {
				objGuid = tableOfContents.findGUID(pageGuid);
				chapterContent = tableOfContents.getChapter(objGuid);
				hierarchyPrevious = tableOfContents.getPreviousHeirarchy(objGuid);
				hierarchyNext = tableOfContents.getNextHeirarchy(objGuid);
				ArrayList<String> ids = new ArrayList<String>();
				//check isUpToDate
				
				if(hierarchyPrevious!=null){	
					// A neighbour is queued when it is not cached, or when the table's timestamp
					// is newer than the cached copy's. For example, a cached next page with an
					// older LastUpdatedDate than its table entry is fetched again.
					ContentItem content = (ContentItem)AppUtils.loadObject(getActivity(),hierarchyPrevious.pageId);
					if ((content==null)||(AppUtils.parseTimestamp(hierarchyPrevious.LastUpdatedDate)> AppUtils.parseTimestamp(content.LastUpdatedDate))) {
						ids.add(hierarchyPrevious.pageId);
					}
				}
				
				if(hierarchyNext!=null){
					ContentItem content = (ContentItem)AppUtils.loadObject(getActivity(),hierarchyNext.pageId);
					if ((content==null)||(AppUtils.parseTimestamp(hierarchyNext.LastUpdatedDate)>AppUtils.parseTimestamp(content.LastUpdatedDate))) {
						ids.add(hierarchyNext.pageId);
					}
				}
				// At most two ids can be collected. They go out as a single batch keyed by this
				// page, and the service is only started if at least one neighbour needs
				// refreshing.
				if (ids.size()>0) {
					ArrayList<RequestBatch> requests = new ArrayList<RequestBatch>(1);
					requests.add(new RequestBatch(pageGuid, ids));
					Intent contentIntent = new Intent(getActivity(), ContentManager.class);
					contentIntent.setAction("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT");
					contentIntent.putExtra("inpractice.RequestBatchArray.EXTRA_BATCH_LIST", requests);
					getActivity().startService(contentIntent);
				}
			}
			
			// Evidence ratings are not stored. Other pages are stored under "Chapter title - Page
			// title" when a chapter is known, and under the page title alone otherwise.
			if (contentItem.getType()!=ContentType.EvidenceRating) {
				((HomeActivity)getActivity()).storeContent(pageGuid, chapterContent==null?contentItem.Title:chapterContent.Title+" - "+contentItem.Title, contentItem.ItemUrl, false);
			}
			
			if (contentItem.getType()==ContentType.Page) {
				PlayerPianoManager.addPageView(getActivity(),pageGuid);
			}
			
			// Author info
			((TextView)rootView.findViewById(R.id.chapterText)).setText(contentItem.ChapterPageTitle==null?contentItem.Title:Html.fromHtml(contentItem.ChapterPageTitle));
			// Authors are joined with ", ", so ["A", "B"] becomes "A, B" before being formatted
			// into the author string; without a chapter the name list is empty.
			String authors = "";
			if (chapterContent!=null && chapterContent.Authors!=null) {
				for (String author : chapterContent.Authors) {
					if (authors.length()>0) {
						authors+=", ";
					}
					authors+=author;
				}
			}
			authors = String.format(getString(R.string.author), authors);
			((TextView)rootView.findViewById(R.id.authorText)).setText(authors);
			String reviewed = chapterContent==null?"":String.format(getString(R.string.last_reviewed), AppUtils.formatDate(chapterContent.LastReviewed));
			((TextView)rootView.findViewById(R.id.reviewedText)).setText(reviewed);
			
			((EmbedsTextView)rootView.findViewById(R.id.titleText)).setHTMLData(contentItem.Title);
			
			// The summary and its separator are shown or hidden together, and only when the
			// summary is non-null and non-empty.
			if(contentItem.Summary!=null && contentItem.Summary.length()!=0){
				((EmbedsTextView)rootView.findViewById(R.id.summaryView)).setHTMLData(contentItem.Summary);
				rootView.findViewById(R.id.summaryView).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.summarySeperator).setVisibility(View.VISIBLE);
			}
			else{
				rootView.findViewById(R.id.summaryView).setVisibility(View.GONE);
				rootView.findViewById(R.id.summarySeperator).setVisibility(View.GONE);
			}
			EmbedsTextView bodyView = (EmbedsTextView)rootView.findViewById(R.id.bodyView);
			EmbedsWebView tableView = (EmbedsWebView)rootView.findViewById(R.id.tableView);
			// Table content
			
			if (contentItem.getType()==ContentType.Table) {
				
				// Table HTML gets built-in zoom controls and a fixed set of border and header
				// styles placed in front of the content.
				WebSettings settings = tableView.getSettings();
				settings.setBuiltInZoomControls(true);
				tableView.setHTMLData("<html><head>" +
									  "<style type=\"text/css\">" +
									  "table td { border-bottom:solid 1px #ccc; }" +
									  "table th { background-color:transparent;border-bottom:solid 1px #f15c22; }" +
									  ".ccotable th {background-color:#D9E2FA;border: 1px solid #86888a;padding:2px 4px 3px 4px;-webkit-border-top-left-radius:5px;-webkit-border-top-right-radius:5px;-moz-border-radius-topleft: 5px;-moz-border-radius-topright: 5px;border-top-left-radius:5px;border-top-right-radius:5px;}" +
									  ".ccotable td, .textbookContent th { border:solid 1px #aaa; }" +
									  "</style>" +
									  contentItem.Content+"</head>");
				tableView.setVisibility(View.VISIBLE);
				bodyView.setVisibility(View.GONE);
			}
			
			// Main content
			else {
				bodyView.setHTMLData(contentItem.Content);
				bodyView.setVisibility(View.VISIBLE);
				tableView.setVisibility(View.GONE);
			}
			
			// Footer
			if (objGuid==null) {
				rootView.findViewById(R.id.upClickable).setVisibility(View.GONE);
			}
			else {
				rootView.findViewById(R.id.upClickable).setVisibility(View.VISIBLE);
			}
			
			if (objGuid!=null && !(hierarchyPrevious==null)) {
				rootView.findViewById(R.id.previousLayout).setVisibility(View.VISIBLE);
			}
			else {
				rootView.findViewById(R.id.previousLayout).setVisibility(View.GONE);
			}
			if (objGuid!=null && !(hierarchyNext==null)) {
				rootView.findViewById(R.id.nextLayout).setVisibility(View.VISIBLE);
			}
			else {
				rootView.findViewById(R.id.nextLayout).setVisibility(View.GONE);
			}
			
			AppUtils.setHtmlText(((TextView)rootView.findViewById(R.id.captionText)), contentItem.Caption);
			rootView.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			// The what's-new link stays hidden until WhatsNewUpdater finds at least one item.
			rootView.findViewById(R.id.whatsNewText).setVisibility(View.GONE);
			
			if(chapterContent!=null) {
				// The request is only queued when the page belongs to a chapter. Its result goes
				// through WhatsNewListener to updateWhatsNew.
				RequestManager.getInstance().enqueue(new GetWhatsNewRequest(new WhatsNewListener(this), "", "", chapterContent.Id, 0, 10));
			}
		}
	}
	
	/**
	 * The listener can respond after the fragment has left its activity. A null activity drops the
	 * update instead of posting it.
	 */
	final void updateWhatsNew() {
		Activity activity = getActivity();
		if (activity!=null) {
			activity.runOnUiThread(new WhatsNewUpdater(this));
		}
	}
	
	/**
	 * Unregistering is attempted for both receivers, and the exceptions thrown for ones already
	 * unregistered are ignored.
	 */
	@Override
	public void onDestroy() {
		try { 
			getActivity().unregisterReceiver(detailsReceiver);
		} catch (Exception e) {}
		try { 
			getActivity().unregisterReceiver(contentReceiver); 
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// The table entry is looked up again on every click, because previous and next change the
		// page GUID in the arguments.
		TableOfContents tableOfContents = ContentManager.findToc(getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
		HeirarchyObject objGuid = null;
		if(tableOfContents!=null){
			objGuid = tableOfContents.findGUID(getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
		}
		HomeActivity activity = (HomeActivity)getActivity();
		if (activity!=null) {
			switch (view.getId()) {
				case R.id.closeRefreshImage:
					getView().findViewById(R.id.refreshLayout).setVisibility(View.GONE);
					break;
				// With content bound, the page is reloaded in full. After DetailsUpdater has
				// cleared the content, only the loading screen is shown while the fetch it started
				// completes.
				case R.id.refreshLayout:
					if (contentItem!=null) {
						isCurrent=true;
						getView().findViewById(R.id.refreshLayout).setVisibility(View.GONE);
						refreshContent(getView());
					}
					else {
						showLoading(getView());
					}
					break;
				case R.id.whatsNewText:
					activity.showWhatsNew(whatsNewResponse.Items);
					
					break;
				case R.id.moreInfoText:
					activity.openWebContent(ContentManager.getProductionPageUrl(contentItem.ChapterUrl), true);
					break;
				case R.id.previousLayout:
					HeirarchyObject previousHeirarchy = tableOfContents.getPreviousHeirarchy(objGuid);
					if(previousHeirarchy!=null){
						activity.updateActionButtons(null,previousHeirarchy.pageId,previousHeirarchy.shareUrl) ;
						// The same fragment is reused: rewriting the argument means
						// refreshContent, both receivers and getContentId all work on the
						// neighbouring page from now on.
						getArguments().putString("inpractice.String.EXTRA_PAGE_GUID", previousHeirarchy.pageId);
						refreshContent(getView());
					}
					
					break;
				case R.id.upClickable:
					activity.showChapter(objGuid.pageId);
					break;
				case R.id.nextLayout:
					HeirarchyObject nextHeirarchy = tableOfContents.getNextHeirarchy(objGuid);
					if(nextHeirarchy!=null){
						activity.updateActionButtons(null,nextHeirarchy.pageId,nextHeirarchy.shareUrl) ;
						getArguments().putString("inpractice.String.EXTRA_PAGE_GUID", nextHeirarchy.pageId);
						refreshContent(getView());
					}
					break;
			}
		}
		
	}
	
	@Override
	public String getSubtitle() {
		return cmeLabel;
	}

	@Override
	public String getContentId() {
		// Before any content is bound, the GUID from the arguments stands in for the content id.
		return contentItem!=null?contentItem.Id:getArguments().getString("inpractice.String.EXTRA_PAGE_GUID");
	}

	@Override
	public String getContentUrl() {
		return contentItem!=null?contentItem.ItemUrl:null;
	}
}
