/*
 * Smoothly scrolls the ScrollView around the fragment's list so that a given view lands at its
 * top.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvelin.inpractice.R;

class ScrollToViewRunnable implements Runnable {
	final SpecialtyListFragment fragment;
	
	final View view;
	ScrollToViewRunnable(SpecialtyListFragment sFragment, View v) {
		fragment = sFragment;
		view = v;
	}
	
	@Override
	public void run() {
		LinearLayout listView = (LinearLayout) fragment.getView().findViewById(R.id.listView);
		View child = view;
		int offset = 0;
		// Adds up getTop() along the parent chain, so a row at 40 inside a group at 200 gives 240;
		// the view must lie inside listView.
		while (child != listView) {
			offset += child.getTop();
			child = (View) child.getParent();
		}
		
		
		((ScrollView) listView.getParent()).smoothScrollTo(0, offset);
	}
}
