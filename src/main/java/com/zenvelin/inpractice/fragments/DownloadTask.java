/*
 * Downloads a single settings item. It shows the fragment loader, builds one request batch from
 * the item's id and GUID list on a worker thread, and asks the ContentManager service to fetch it.
 * Afterwards the list is rebound and the header's own loading indicator is shown.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.DownloadableItem;
import com.zenvelin.inpractice.data.requests.RequestBatch;

import java.util.ArrayList;

class DownloadTask extends AsyncTask<Object, Object, Object>{

	final SettingsFragment owner;
	/**
	 * Index into owner.items, taken from the clicked row's view tag; its meaning depends on the
	 * item order built by LoadSettingsTask.
	 */
	final int position;
	
	DownloadTask(SettingsFragment owner, int position){
		
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	protected void onPreExecute() {
		
		owner.showLoading();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// Get the item to download.
		DownloadableItem item = owner.items.get(position);
		
		// Send a batch update.
		ArrayList<RequestBatch> batches = new ArrayList<RequestBatch>();
		batches.add(new RequestBatch(item.Id, item.getGUIDsList(owner.getActivity())));
		owner.sendBatchUpdate(batches);
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		owner.hideLoading();
		owner.refreshList();
		
		Activity activity = owner.getActivity();
		if(activity != null){
			
			View header = activity.findViewById(R.id.headerLayout);
			header.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		}
	}
	
}
