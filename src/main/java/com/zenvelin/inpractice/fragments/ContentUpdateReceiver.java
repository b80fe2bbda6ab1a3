/*
 * Listens for content broadcasts on behalf of one ContentFragment and ignores any whose GUID extra
 * differs from the fragment's GUID argument. On failure it unregisters itself and shows a network
 * error dialog. On success it unregisters, stores the received ContentItem on the fragment and
 * posts a ContentLoadRunnable to the UI thread to bind it.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.data.objects.ContentItem;

class ContentUpdateReceiver extends BroadcastReceiver {
	final ContentFragment fragment;

	ContentUpdateReceiver(ContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
			
		if(!fragment.getArguments().getString("inpractice.String.GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID")))
			return;
		
		String action = intent.getAction();
		
		// Unregistering throws if the receiver is no longer registered; the exception is swallowed
		// so the result is still handled.
		if("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
			try {
				fragment.getActivity().unregisterReceiver(this);
			} catch (Exception e) {
			
			} 
			
			boolean isContent = fragment.getArguments().getBoolean("inpractice.Boolean.IS_CONTENT");
			
			DialogHelper.showNetworkErrorDialog(fragment.getActivity(), intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), isContent);
		}
		else if("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
			try {
				fragment.getActivity().unregisterReceiver(this);
			} catch (Exception e) {
			
			}
			
			// Stored before posting, because ContentLoadRunnable binds only when contentItem is
			// non-null.
			fragment.contentItem = (ContentItem) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
	
			// Update the UI
			fragment.getActivity().runOnUiThread(new ContentLoadRunnable(this));
		}
	}
}
