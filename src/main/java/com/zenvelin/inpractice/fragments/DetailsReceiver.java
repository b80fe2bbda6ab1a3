/*
 * Listens for ContentManager's page-details broadcasts on behalf of one PageFragment and only acts
 * on those whose GUID extra matches the fragment's current page argument. A matching failure just
 * unregisters the receiver. A matching success unregisters it, copies the details into the
 * fragment, and hands the view update to DetailsUpdater on the UI thread. Broadcasts for other
 * pages are ignored and leave the receiver registered.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DetailsReceiver extends BroadcastReceiver {

	final PageFragment fragment;
	
	DetailsReceiver(PageFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Failure for this page only unregisters.
		if ("inpractice.ContentManager.ACTION_DETAILS_FAILURE".equals(action)
				&& fragment.getArguments().getString("inpractice.String.EXTRA_PAGE_GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
			
			// Unregister
			try { 
				// Unregistering throws if the receiver is no longer registered, for example after
				// refreshContent or onDestroy already removed it, so the exception is swallowed.
				fragment.getActivity().unregisterReceiver(this);
			} catch (Exception e) {}
			
		}
		else if ("inpractice.ContentManager.ACTION_DETAILS_SUCCESS".equals(action)) {
			
			// Check GUID
			if (fragment.getArguments().getString("inpractice.String.EXTRA_PAGE_GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
				
				// Unregister
				try { 
					fragment.getActivity().unregisterReceiver(this);
				} catch (Exception e) {}
				
				// Grab details
				fragment.cmeLabel = intent.getStringExtra("inpractice.String.EXTRA_PAGE_CME_LABEL");
				// A missing flag counts as current, so the refresh banner stays hidden unless the
				// broadcast says otherwise.
				fragment.isCurrent = intent.getBooleanExtra("inpractice.Boolean.EXTRA_PAGE_IS_CURRENT", true);
				
				// Run update
				fragment.getActivity().runOnUiThread(new DetailsUpdater(this));
			}
		}
		
	}

}
