/*
 * Removes one item's downloaded content on a worker thread. It marks the item as not cached,
 * deletes its entitled content, saves the item under its id and refreshes its cached state. Any
 * exception is swallowed. Afterwards the loader is hidden, the list is rebound and the header's
 * loading indicator is hidden, whether or not the removal succeeded.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.DownloadableItem;

class RemoveItemTask extends AsyncTask<Object, Object, Object>{

	final RemoveConfirmListener parent;
	
	RemoveItemTask(RemoveConfirmListener parent){
		this.parent = parent;
	}
	
	@Override
	protected void onPreExecute() {
		
		parent.owner.showLoading();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		try{
			DownloadableItem item = parent.owner.items.get(parent.position);
			
			item.setHasCachedData(false);
			item.removeEntitledContent(parent.owner.getActivity());
			AppUtils.saveObjectInBackground(parent.owner.getActivity(), item.Id, item);
			item.updateCachedData(parent.owner.getActivity());
		}catch(Exception ex){
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		parent.owner.hideLoading();
		parent.owner.refreshList();
		
		Activity activity = parent.owner.getActivity();
		if(activity != null){
			
			View header = activity.findViewById(R.id.headerLayout);
			header.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		}
	}

}
