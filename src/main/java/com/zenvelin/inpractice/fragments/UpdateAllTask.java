/*
 * Requests an update of every settings item at once. On a worker thread it builds one request
 * batch per item in owner.items, keyed by the item's id with its GUID list, and sends them all in
 * a single service request. The loader and header indicator are handled as in DownloadTask.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.DownloadableItem;
import com.zenvelin.inpractice.data.requests.RequestBatch;

import java.util.ArrayList;

class UpdateAllTask extends AsyncTask<Object, Object, Object>{


	final SettingsFragment owner;
	UpdateAllTask(SettingsFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected void onPreExecute() {
		
		owner.showLoading();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// Send a batch update.
		ArrayList<RequestBatch> batches = new ArrayList<RequestBatch>();
		// With no items, an empty batch list is still sent.
		for(DownloadableItem item : owner.items){
			
			batches.add(new RequestBatch(item.Id, item.getGUIDsList(owner.getActivity())));
		}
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
