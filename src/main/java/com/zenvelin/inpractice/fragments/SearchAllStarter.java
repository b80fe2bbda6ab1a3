/*
 * Starts the all-categories search. It shows the loading layout, registers the fragment's receiver
 * for the all-search broadcasts, then starts the SearchManager service with the term taken from
 * the fragment's arguments.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.SearchManager;

class SearchAllStarter implements Runnable {
	final SearchFragment owner;
	
	SearchAllStarter(SearchFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		View v = owner.getView();
		Activity activity = owner.getActivity();
		// Because this runs as a posted message, nothing happens once the fragment has no view or
		// activity.
		if (v == null || activity == null) {
			return;
		}
		
		String search = owner.getArguments().getString("inpractice.String.EXTRA_SEARCH_TERM");
		v.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		
		// The receiver is registered before the service starts so that the result broadcast has a
		// listener.
		activity.registerReceiver(owner.searchReceiver, SearchManager.allSearchFilter());
		Intent intent = new Intent(activity, SearchManager.class);
		intent.setAction("inpractice.SearchManager.ACTION_SEARCH_ALL");
		intent.putExtra("inpractice.String.EXTRA_SEARCH_TERM", search);
		activity.startService(intent);
	}
}
