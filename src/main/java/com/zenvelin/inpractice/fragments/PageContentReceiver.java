/*
 * Handles the content manager's broadcasts for one page fragment. It ignores any broadcast whose
 * GUID differs from the page GUID in the fragment's arguments. A matching failure or success
 * unregisters the receiver. Failure shows a network error dialog. Success stores the delivered
 * ContentItem on the fragment and posts a ContentUpdater to the UI thread.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.data.objects.ContentItem;

class PageContentReceiver extends BroadcastReceiver {

	final PageFragment fragment;
	
	PageContentReceiver(PageFragment fragment) {
		this.fragment=fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Verify GUID
		if (fragment.getArguments().getString("inpractice.String.EXTRA_PAGE_GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
			String action = intent.getAction();
			if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
				// Unregister
				try { 
					// The empty catch ignores errors from unregistering, such as a receiver that
					// is no longer registered or a fragment with no activity.
					fragment.getActivity().unregisterReceiver(this);
				} catch (Exception e) {}
				
				// On failure, the page stays as it was and an error dialog is shown.
				DialogHelper.showNetworkErrorDialog(fragment.getActivity(), intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), true);
			}
			else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
				// Unregister
				try { 
					fragment.getActivity().unregisterReceiver(this);
				} catch (Exception e) {}
				
				// Update UI
				Activity activity = fragment.getActivity();
				// Without an activity, the received item is discarded.
				if (activity!=null) {
					fragment.contentItem = (ContentItem)intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
					// The item is stored on the fragment first, and the UI work is then posted to
					// the main thread with this receiver handed to ContentUpdater.
					activity.runOnUiThread(new ContentUpdater(this));
				}
			}
		}
		
	}

}
