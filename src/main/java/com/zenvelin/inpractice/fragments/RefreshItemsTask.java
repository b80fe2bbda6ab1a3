/*
 * Reloads the settings items after a relayed batch broadcast and sends that broadcast again around
 * the reload. Before the work it sends the intent and rebinds the list to the current items. On
 * the worker thread it rebuilds owner.items in the same order as LoadSettingsTask and refreshes
 * every item's cached state. Afterwards it sends the same intent again and rebinds the list to the
 * new items. Both sends carry the override flag that BatchResultReceiver set, so they are not
 * relayed again.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.adapters.DownloadableItemsAdapter;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.DownloadableItem;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;

class RefreshItemsTask extends AsyncTask<Intent, Object, Intent> {

	final SettingsFragment owner;
	final Intent intent;
	RefreshItemsTask(SettingsFragment owner, Intent intent)
	{
		super();
		this.owner = owner;
		this.intent = intent;
	}
	
	@Override
	protected Intent doInBackground(Intent... params) {
		
		return refreshInBackground(params);
	}
	/**
	 * processIntent passes the constructor's intent as the only argument, so params[0] is that
	 * same intent.
	 */
	protected Intent refreshInBackground(Intent... params){
		
		try{
		
		// Initialize our copies.
		ArrayList<TableOfContents> tocs = ContentManager.getTocsCopy();
		owner.items = new ArrayList<DownloadableItem>();
		
		for(TableOfContents toc : tocs){
			
			toc.updateCachedData(owner.getActivity());
			owner.items.add(toc);
		}
		
		DrugReference drugs = ContentManager.getDrugReference(owner.getActivity());
		if(drugs != null){
			drugs.updateCachedData(owner.getActivity());
			owner.items.add(drugs);
		}
		
		
		Calculators calculators = ContentManager.getCalculators(owner.getActivity());
		if(calculators != null){
			calculators.updateCachedData(owner.getActivity());
			owner.items.add(calculators);
		}
		}catch(Exception ex){
		}
		
		// Runs after the block above even when it threw, refreshing each collected item once more.
		for(DownloadableItem item : owner.items){
			item.updateCachedData(owner.getActivity());
		}
		return params[0];
	}

	@Override
	protected void onPostExecute(Intent result) {

		broadcastResult(result);
	}
	
	@Override
	protected void onPreExecute() {

		Activity activity = owner.getActivity();
		View view = owner.getView();
		
		if(activity != null && view != null){
			activity.sendBroadcast(intent);
			
			// This adapter wraps the list from before the reload; broadcastResult swaps in one
			// over the rebuilt list.
			owner.adapter = new DownloadableItemsAdapter(owner.items, owner);
			((ListView)view.findViewById(R.id.listView)).setAdapter(owner.adapter);
		}
	}

	protected void broadcastResult(Intent result) {

		
		Activity activity = owner.getActivity();
		View view = owner.getView();
		
		if(activity != null && view != null){
			activity.sendBroadcast(result);
			
			owner.adapter = new DownloadableItemsAdapter(owner.items, owner);
			((ListView)view.findViewById(R.id.listView)).setAdapter(owner.adapter);

		}
	}

}
