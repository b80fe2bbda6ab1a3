package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.adapters.AboutAdapter;

/**
 * Fills AboutFragment's list after a short pause, then hides its loading overlay.
 */
class ListLoadTask extends AsyncTask<Object, Object, Object> {

	final AboutFragment owner;

	ListLoadTask(AboutFragment owner) {
		this.owner = owner;
	}

	// just wait for a bit before displaying the list
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// A 250 ms pause on the background thread. An interrupt only cuts it short.
			Thread.sleep(250);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		// onPostExecute runs on the UI thread, so views are touched here. The adapter also serves
		// as the item click listener. A screen left meanwhile is skipped; its next view loads again.
		if (owner.getActivity() == null || owner.getView() == null)
			return;
		AboutAdapter adapter = new AboutAdapter(owner.getActivity(),
				owner.aboutResponse.SubItems);
		final ListView listView = (ListView) owner.getView().findViewById(
				R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		owner.getView().findViewById(R.id.loadingLayout)
				.setVisibility(View.GONE);
	}
}
