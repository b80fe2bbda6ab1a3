package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.view.View;

class ScrollToTagTask extends AsyncTask<Object, Object, Object> {
	final SpecialtyListFragment fragment;
	ScrollToTagTask(SpecialtyListFragment sFragment) {
		fragment = sFragment;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Waits 1.5 s off the main thread so the rows exist before the lookup.
		try { Thread.sleep(1500); } catch (Exception e) {}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The tag must equal the GUID exactly. Nothing happens if getView() or the match is null.
		View v = fragment.getView();
		View child = null;
		if (v != null)
			child = v.findViewWithTag(fragment.getArguments().getString("inpractice.ChapterContent.GUID"));
		if (child != null)
			fragment.scrollToView(child);
	}
}
