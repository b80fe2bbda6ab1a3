/*
 * Builds the settings item list on a worker thread, then attaches it to the fragment's list view.
 * The background step replaces owner.items with every table of contents, then the drug reference
 * and the calculators when present. It refreshes each item's cached state and logs the seconds
 * each stage took. The UI step adds a header and a clickable footer, binds a
 * DownloadableItemsAdapter over owner.items and hides the loader. Any exception or a missing
 * activity yields false, and then the list is not set up.
 */
package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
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

class LoadSettingsTask extends AsyncTask<Object, Object, Boolean> {

	final SettingsFragment owner;
	
	LoadSettingsTask(SettingsFragment owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	final protected Boolean doInBackground(Object... params) {

		return loadSettings(params);
	}
	/**
	 * Item order here fixes the indices that row tags pass to DownloadTask and RemoveItemTask: all
	 * tables of contents first, then drugs, then calculators.
	 */
	protected Boolean loadSettings(Object... params){
		
		try{
		long startTime = System.currentTimeMillis();
		long startTocTime = System.currentTimeMillis();
		
		FragmentActivity activity = owner.getActivity();
		if(activity == null){
			return false;
		}
		
		// Initialize our copies.
		ArrayList<TableOfContents> tocs = ContentManager.getTocsCopy();
		owner.items = new ArrayList<DownloadableItem>();
		
		for(TableOfContents toc : tocs){
			toc.updateCachedData(activity);
			owner.items.add(toc);
			// Elapsed milliseconds are divided by 1000.0f to log seconds, so 1500 ms logs 1.5; the
			// per-entry timer restarts after each table of contents.
			Log.d("Settings", toc.Title + " : " + (System.currentTimeMillis() - startTocTime) / 1000.0f);
			startTocTime = System.currentTimeMillis();
		}
		
		DrugReference drugs = ContentManager.getDrugReference(activity);
		if(drugs != null){
			drugs.updateCachedData(activity);
			owner.items.add(drugs);
		}
		Log.d("Settings", "Downloads : " + (System.currentTimeMillis() - startTocTime) / 1000.0f);
		
		long startCalculatorTime = System.currentTimeMillis();
		Calculators calculators = ContentManager.getCalculators(activity);
		if(calculators != null){
			calculators.updateCachedData(owner.getActivity());
			owner.items.add(calculators);
		}
		Log.d("Settings", "Calculators : " + (System.currentTimeMillis() - startCalculatorTime) / 1000.0f);
		Log.d("Settings", "Total : " + (System.currentTimeMillis() - startTime) / 1000.0f);
		}catch(Exception ex){
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		showSettings(result);
	}
	
	protected void showSettings(Boolean result){
		
		// Skipped on failure or when getActivity() or getView() is null, in which case the loader is not hidden
		// here.
		if(result.booleanValue() && owner.getActivity() != null && owner.getView() != null){
			
			// Create the inflater.
			LayoutInflater inflater = LayoutInflater.from(owner.getActivity());
			
			// Reference the listview.
			ListView list = ((ListView)owner.getView().findViewById(R.id.listView));
			
			// Add the header.
			View header = inflater.inflate(R.layout.settings_header_item, null);
			// Header and footer are added before setAdapter, since older ListView versions reject
			// addHeaderView once an adapter is set.
			list.addHeaderView(header);
			
			// Add the footer.
			View footer = inflater.inflate(R.layout.settings_footer_item, null);
			// Footer clicks reach SettingsFragment.onClick; unless the footer's id matches a row
			// id, they fall to the default branch and start an update of all items.
			footer.setOnClickListener(owner);
			list.addFooterView(footer);
			
			// Initialize the adapter.
			owner.adapter = new DownloadableItemsAdapter(owner.items, owner);
			list.setAdapter(owner.adapter);
			owner.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		}
	}
}
