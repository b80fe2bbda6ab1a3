/*
 * Settings screen that lists downloadable content and lets the user download, update or remove it.
 * Its package-private items and adapter are shared with helper tasks. LoadSettingsTask fills them
 * first, DownloadTask, UpdateAllTask and RemoveItemTask act on items by row index, and
 * RefreshItemsTask rebuilds them. Download requests go to the ContentManager service as request
 * batches. Results come back as broadcasts to BatchResultReceiver, registered only between
 * onResume and onPause, which relays them to processIntent.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.adapters.DownloadableItemsAdapter;
import com.zenvelin.inpractice.data.objects.DownloadableItem;
import com.zenvelin.inpractice.data.requests.RequestBatch;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Static flag set true in onResume and false in onPause, and shared by every instance.
	 */
	public static boolean isVisible = false;
	private BroadcastReceiver receiver = new BatchResultReceiver(this);
	
	DownloadableItemsAdapter adapter;
	/**
	 * Replaced wholesale by LoadSettingsTask and RefreshItemsTask; it stays null until a load task
	 * assigns it.
	 */
	ArrayList<DownloadableItem> items;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, null);
		
		// The initial load runs only on a fresh creation; when state is restored, no load is
		// started here.
		if(savedInstanceState == null){
			new LoadSettingsTask(this).execute(null, null);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// Registered on every resume and removed in onPause. Matching broadcasts go to
		// BatchResultReceiver, which relays them to processIntent.
		getActivity().registerReceiver(receiver, ContentManager.buildBatchFilter());
	}
	
	void processIntent(Intent intent){
		new RefreshItemsTask(this, intent).execute(intent);
	}
	
	public String getTitle(Context context){
		return context.getString(R.string.settings);
	}
	
	public boolean isTitleVisible(){
		return false;
	}
	
	public String getContentId(){
		return null;
	}
	
	public String getContentUrl(){
		return null;
	}

	@Override
	public void onPause() {
		// unregisterReceiver throws if the receiver is not registered. That error is ignored.
		try{
			getActivity().unregisterReceiver(receiver);
		}catch(Exception ex){}
		isVisible = false;
		super.onPause();
	}
	
	@Override
	public void onLeave() {
		AppUtils.setScreenOrientation(getActivity(), false);
	}

	@Override
	public String getSubtitle() {
		return null;
	}
	
	/**
	 * Row views carry their items index as an Integer tag. Download and update share one path, and
	 * any other view id starts an update of all items.
	 */
	public void onClick(View view){
		switch(view.getId()){
			case R.id.downloadLayout:
			case R.id.updateLayout:
				startDownload((Integer)view.getTag());
				break;
			case R.id.removeLayout:
				confirmRemove((Integer)view.getTag());
				break;
			default:
				startUpdateAll();
		}
	}
	
	/**
	 * Both loader methods do nothing when the fragment is detached or has no view.
	 */
	final void showLoading(){
		FragmentActivity activity = getActivity();
		
		// Show the loader.
		View view = getView();
		if(activity != null && view != null){
			view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		}
	}
	
	final void hideLoading(){
		FragmentActivity activity = getActivity();
		
		// Hide the loader.
		View view = getView();
		if(activity != null && view != null){
			view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a fresh adapter over the current items rather than notifying the old one, because the
	 * tasks may have replaced the items list.
	 */
	final void refreshList(){
		// Refresh the adapter.
		View view = getView();
		FragmentActivity activity = getActivity();
		if(view != null && activity != null){
			adapter = new DownloadableItemsAdapter(items, this);
			((ListView)view.findViewById(R.id.listView)).setAdapter(adapter);
		}
	}

	private void confirmRemove(int index) {
		
		DialogHelper.showDialogWithTwoButtons(
				getActivity(),
				getString(R.string.confirmation), 
				getString(R.string.really_remove), 
				getString(R.string.yes), 
				new RemoveConfirmListener(this, index),
				getString(R.string.no), 
				null);
	}

	private void startDownload(int index){
		
		new DownloadTask(this, index).execute(index, null);
	}

	private void startUpdateAll() {
		
		new UpdateAllTask(this).execute(null, null);
	}

	/**
	 * Called from worker threads by DownloadTask and UpdateAllTask; the batch list travels to the
	 * service as a Serializable extra.
	 */
	void sendBatchUpdate(ArrayList<RequestBatch> batches) {

				Intent intent = new Intent(getActivity(), ContentManager.class);
				intent.setAction("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT");
				intent.putExtra("inpractice.RequestBatchArray.EXTRA_BATCH_LIST", batches);
				getActivity().startService(intent);
	}
}
