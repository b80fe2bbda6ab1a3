/*
 * Shows one content item, named by the GUID argument, in an EmbedsWebView. onCreateView hands its
 * new view to loadContent, which shows the loading layout and either binds a stored ContentItem at
 * once or registers contentReceiver and starts ContentManager for it. bindContent then picks what
 * the web view loads, fills the title and swaps the loading layout for the page. contentItem is
 * the state shared by these steps and by getContentId and getContentUrl.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ContentType;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

public class ContentFragment extends BaseFragment {

	/**
	 * One instance per fragment, so the unregister calls in loadContent and onDestroy remove the
	 * same registration that requestContent made.
	 */
	private BroadcastReceiver contentReceiver = new ContentUpdateReceiver(this);
	
 	/**
 	 * Null until an item is found; bindContent reads it without a null check, so it must be set
 	 * first.
 	 */
 	ContentItem contentItem;

 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // The new view is passed in directly, so loadContent does not fall back to getView().
        View v = inflater.inflate(R.layout.captive_browser_fragment, null);
        loadContent(v);
        return v;
	}

	@Override
    public boolean isTitleVisible() {
    	// Unlike BrowserFragment and GuidelineListFragment, this page shows its title.
    	return true;
    }

 	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.app_name);
	}

	/**
	 * unregisterReceiver throws when the receiver is not registered, for example once a response
	 * has already arrived. That exception is ignored.
	 */
	@Override
	public void onDestroy()
	{
		try {
			getActivity().unregisterReceiver(contentReceiver);
		} catch (Exception e) {
		
		}
		
		super.onDestroy();
	}
	
	/**
	 * When v is null, getView() is used instead. Nothing happens unless both getActivity() and a view are present.
	 * A stored copy is bound at once. Otherwise the item is requested from ContentManager and
	 * bound later by ContentUpdateReceiver.
	 */
	public void loadContent(View v) {
	
		Activity act = getActivity();
		
		if (v == null)
			v = getView();
		
		if (act != null && v != null) {
			try {
				// Drops any earlier registration, so requestContent never registers the same
				// receiver twice.
				act.unregisterReceiver(contentReceiver);
			} catch (Exception e) { 
				
			}										
			
			// The loading layout stays visible until bindContent hides it. ContentLoadRunnable
			// uses that visibility to tell whether the item is still unbound.
			v.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
			
			// First check for a stored copy of the item
			Object obj = AppUtils.loadObject(act, getArguments().getString("inpractice.String.GUID"));
			// Any stored object is cast to ContentItem with no instanceof test, so the object
			// stored under this GUID must be a ContentItem.
			if(obj != null) {
				contentItem = (ContentItem) obj;
				
				bindContent(v);
			}
			else {
				// Pull content
				requestContent();
			}
		}
	}

	/**
	 * Called only from loadContent after it confirmed an attached activity, which the three
	 * getActivity() calls here rely on.
	 */
	private void requestContent() {
		
		// Registering before startService means a fast reply cannot arrive before anyone is
		// listening.
		getActivity().registerReceiver(contentReceiver, ContentManager.buildContentFilter());
		
		// Set up the service
		Intent content = new Intent(getActivity(), ContentManager.class);
		content.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
		// The argument key is inpractice.String.GUID, while the service reads the id from
		// inpractice.String.EXTRA_GUID.
		content.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
		
		getActivity().startService(content);
	}
	
	/**
	 * Picks the source in priority order. A non-empty PubMedId goes to PubMed, the insight types
	 * go to the production address and record a page view, and anything else shows the stored
	 * HTML. Only the HTML branch installs DisclaimerWebViewClient.
	 */
	void bindContent(View v) {
		EmbedsWebView webView = (EmbedsWebView) v.findViewById(R.id.webView);
		
		// Turn on controls
		webView.getSettings().setBuiltInZoomControls(true);
		
		// An empty PubMedId counts as absent and falls through to the type check.
		if(contentItem.PubMedId != null && contentItem.PubMedId.length() > 0) {
			// Take the user to PubMed
			webView.loadUrl(ContentManager.getPubMedUrl(contentItem.PubMedId));
		}
		else if(contentItem.getType() == ContentType.ExpertInsight || contentItem.getType() == ContentType.AlgorithmInsight) {
			webView.loadUrl(ContentManager.getProductionAddress(contentItem.ItemUrl));
			// A page view is recorded each time an insight is bound, including repeat binds of the
			// same item.
			PlayerPianoManager.addPageView(getActivity(), contentItem.Id);
		}
		else {
			// Show the html
			if(getArguments().getBoolean("inpractice.Boolean.ENABLE_IMAGE_HACK")) {
				// Rewrites site-relative images, e.g. src="~/media/a.png" becomes src="<production
				// url>~/media/a.png". The result no longer matches the pattern, so binding again
				// changes nothing.
				contentItem.Content = contentItem.Content.replace("src=\"~/media", "src=\"" + ContentManager.getProductionUrl() + "~/media");
			}
			
			webView.setHTMLData(contentItem.Content);
			webView.setWebViewClient(new DisclaimerWebViewClient(this));
		}
		
		// The title view is also an EmbedsWebView, so the bold tags are rendered as HTML.
		EmbedsWebView tv = (EmbedsWebView) v.findViewById(R.id.titleText);
		
		// A null or empty title hides the title view entirely.
		if (contentItem.Title != null && contentItem.Title.length() > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setHTMLData("<b>" + contentItem.Title + "</b>");
		} else {
			tv.setVisibility(View.GONE);
		}
		
		webView.reload();
		
		// Hiding the loading layout marks the item as bound.
		v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public String getContentId() {
		// Falls back to the requested GUID until the item has loaded.
		return contentItem != null ? contentItem.Id : getArguments().getString("inpractice.String.GUID");
	}
    
    @Override
    public String getContentUrl() {
		// No URL is known until the item arrives.
		return contentItem != null ? contentItem.ItemUrl : null;
	}

	@Override
	public void onLeave() {
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
