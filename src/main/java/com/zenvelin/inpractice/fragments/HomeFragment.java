/*
 * Home screen fragment that shows the user's name, a what's-new list, a users-guide link and a
 * rotating ad area. onCreateView creates the Handler and schedules AdRotationRunnable, whose run
 * calls the show methods in turn. Each show method fills one layout variant and reposts the
 * runnable, so the rotation lives only while the handler field is non-null, and onDestroyView ends
 * it. When ContentManager.getTocsCopy() is non-empty, a what's-new request is queued whose results
 * WhatsNewCallback passes to the adapter.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.adapters.HomeListAdapter;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.EndorserItem;
import com.zenvelin.inpractice.data.objects.FunderItem;
import com.zenvelin.inpractice.data.objects.PartnerItem;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Non-null only between onCreateView and onDestroyView; every repost checks it, so nulling it
	 * stops the rotation.
	 */
	Handler handler;
	/**
	 * Built once in the constructor, so the same runnable and its step counter survive view
	 * recreation.
	 */
	Runnable rotateTask;
	
	HomeListAdapter adapter;
	
	/**
	 * Retry delay used when nothing could be shown or the view or activity is missing.
	 */
	private final long shortDelay = 250;
	/**
	 * How long a shown ad stays before the next stage runs.
	 */
	private final long longDelay = 3000;
	
	public HomeFragment() {
		rotateTask = new AdRotationRunnable(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.home_fragment, null);
        
        // Reset orientation lock
        AppUtils.setScreenOrientation(getActivity(), false);
               
        // Fills the name_format resource with first name then last name.
        String name = String.format(getString(R.string.name_format), ContentManager.getFirstName(), ContentManager.getLastName());
        ((TextView)v.findViewById(R.id.userText)).setText(name);
        
  	  	ListView lv = (ListView) v.findViewById(R.id.contentList);
  	  	
  	  	adapter = new HomeListAdapter();
  	  	
  	  	// Only the whats new items
  	  	lv.setAdapter(adapter);
  	  	
  	  	lv.setOnItemClickListener(this);
  	  	
  	  	v.findViewById(R.id.getMostLayout).setOnClickListener(this);

  	  	// A new Handler each time the view is created, bound to the UI thread's looper, so the
  	  	// show methods touch views on the right thread.
  	  	handler = new Handler();
  	  	handler.postDelayed(rotateTask, shortDelay);
      
        if(ContentManager.getTocsCopy().size() > 0) {
	        // Load the what's new items
	    	GetWhatsNewRequest req = new GetWhatsNewRequest(new WhatsNewCallback(this), ContentManager.getMcId(), 0, 5);
	    	
	    	RequestManager.getInstance().enqueue(req);
        }
        
        return v;
	}

	@Override
	public void onDestroyView()
	{
		// The posted callback is removed and, with the handler null, the show methods stop
		// reposting, which ends the rotation.
		handler.removeCallbacks(rotateTask);
		handler = null;
		super.onDestroyView();
	}
	
	@Override
    public boolean isTitleVisible() {
    	return false;
    }

 	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.app_name);
	}

	@Override
	public void onClick(View v) {
		
		// Only getMostLayout registers this listener, so any click opens the users guide.
		AppUtils.openPage((HomeActivity) getActivity(), ContentManager.getUsersGuideUrl());
	}
	
	/**
	 * Partners reuse the endorser layout and views. A null item leaves the views unchanged and
	 * retries after 250 ms; the runnable has already advanced, so that retry shows the funder.
	 */
	void showPartnerAd(Activity act, View v) {
		PartnerItem item = ContentManager.nextPartner(act);
	
		if (item == null) {
			if (handler != null)
				handler.postDelayed(rotateTask, shortDelay);
		}
		else {
			v.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.supProLayout).setVisibility(View.GONE);
			v.findViewById(R.id.endorserLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.funderLayout).setVisibility(View.GONE);

			// Set up the text
			((TextView) v.findViewById(R.id.endorserText)).setText(item.PartnersIntroText);
			
			// Relative paths get the production URL prefixed, e.g. "/img/a.png" becomes production
			// URL + "/img/a.png"; values starting with "http" are used as they are.
			String url = item.ImageUrl.startsWith("http") ? item.ImageUrl : ContentManager.getProductionUrl() + item.ImageUrl;
			
			// Set up the image
			((ImageView) v.findViewById(R.id.endorserImage)).setImageDrawable(null);
			ImageLoader.load(url, (ImageView) v.findViewById(R.id.endorserImage), null);			
			
			if (handler != null)
				handler.postDelayed(rotateTask, longDelay);
		}
	}

	/**
	 * Same as showPartnerAd but with the next endorser's intro text and image.
	 */
	void showEndorser(Activity act, View v) {
		EndorserItem item = ContentManager.nextEndorser(act);
	
		if (item == null) {
			if (handler != null)
				handler.postDelayed(rotateTask, shortDelay);
		}
		else {
			v.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.supProLayout).setVisibility(View.GONE);
			v.findViewById(R.id.endorserLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.funderLayout).setVisibility(View.GONE);

			// Set up the text
			((TextView) v.findViewById(R.id.endorserText)).setText(item.EndorserIntroText);
			
			String url = item.ImageUrl.startsWith("http") ? item.ImageUrl : ContentManager.getProductionUrl() + item.ImageUrl;
			
			// Set up the image
			((ImageView) v.findViewById(R.id.endorserImage)).setImageDrawable(null);
			ImageLoader.load(url, (ImageView) v.findViewById(R.id.endorserImage), null);			
			
			if (handler != null)
				handler.postDelayed(rotateTask, longDelay);
		}
	}
	
	/**
	 * Shows the funder layout instead of the endorser layout; a null funder retries after 250 ms
	 * and the rotation moves on.
	 */
	final void showFunder(Activity act, View v) {
        FunderItem item = ContentManager.nextFunder();
		
		if (item == null) {
			if (handler != null)
				handler.postDelayed(rotateTask, shortDelay);
		}
		else {
			v.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.supProLayout).setVisibility(View.GONE);
			v.findViewById(R.id.endorserLayout).setVisibility(View.GONE);
			v.findViewById(R.id.funderLayout).setVisibility(View.VISIBLE);

			// Set up the text
			((TextView) v.findViewById(R.id.funderText)).setText(item.FundersIntroText);
			
			String url = item.ImageUrl.startsWith("http") ? item.ImageUrl : ContentManager.getProductionUrl() + item.ImageUrl;
			
			ImageLoader.load(url, (ImageView) v.findViewById(R.id.funderView), null);			
			
			if (handler != null)
				handler.postDelayed(rotateTask, longDelay);
        }
	}
	
	/**
	 * Shows the next supporter and provider together, hiding whichever row has no item and showing
	 * the separator only when both exist. Returns ContentManager.isLastSupporter(supporter), also
	 * when supporter is null, and AdRotationRunnable restarts the cycle on true.
	 */
	final boolean showSponsors(Activity act, View v) {
	
		ContentItem supporter = ContentManager.nextSupporter(act);
		ContentItem provider = ContentManager.nextProvider(act);
		
		// With neither item, nothing changes on screen and the next run, 250 ms later, tries
		// sponsors again.
		if (supporter == null && provider == null) {
			if (handler != null)
				handler.postDelayed(rotateTask, shortDelay);
		}
		else {
			v.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.supProLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.endorserLayout).setVisibility(View.GONE);
			v.findViewById(R.id.funderLayout).setVisibility(View.GONE);
		
			if (supporter == null || provider == null)
				v.findViewById(R.id.spSeperator).setVisibility(View.GONE);
			else
				v.findViewById(R.id.spSeperator).setVisibility(View.VISIBLE);

			if (supporter == null)
				v.findViewById(R.id.supporterRow).setVisibility(View.GONE);
			else {
				v.findViewById(R.id.supporterRow).setVisibility(View.VISIBLE);

				((TextView) v.findViewById(R.id.supporterText)).setText(ContentManager.getSupporterIntroText());
				((TextView) v.findViewById(R.id.supporterNameText)).setText(supporter.Title);
			}

			if (provider == null)
				v.findViewById(R.id.providerRow).setVisibility(View.GONE);
			else {
				v.findViewById(R.id.providerRow).setVisibility(View.VISIBLE);

				((TextView) v.findViewById(R.id.providerText)).setText(ContentManager.getProviderIntroText());

				ImageLoader.load(provider.getAssetUrl(), (ImageView) v.findViewById(R.id.providerView), null);
			}

			if (handler != null)
				handler.postDelayed(rotateTask, longDelay);
		} 
		
		return ContentManager.isLastSupporter(supporter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		HomeActivity act = ((HomeActivity) getActivity());		
		
		// Only Resources items open a section; null and any other item type are ignored.
		Object data = parent.getAdapter().getItem(position);

		// Open resource items
		if (data != null) {
			if (data instanceof Resources)
				AppUtils.openResourceSection(act, (Resources) data);
		}
	}

	@Override
	public String getSubtitle() {
		// The home screen has no subtitle, content id or content URL, so these all return null.
		return null;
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
		// Releases the orientation lock, as onCreateView does when the view is built.
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
