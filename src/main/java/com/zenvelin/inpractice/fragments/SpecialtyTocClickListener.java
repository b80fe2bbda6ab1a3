/*
 * Handles taps on toc rows. The touch area's integer tag picks the entry from the fragment's tocs,
 * the deeper selection is reset, the row is opened or closed, and the tapped view is then scrolled
 * into view.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class SpecialtyTocClickListener implements View.OnClickListener {
	final SpecialtyListFragment fragment;
	SpecialtyTocClickListener(SpecialtyListFragment sFragment) {
		fragment = sFragment;
	}
	
	@Override
	public void onClick(View view) {
		int index = (Integer) view.getTag();
		// Deeper selections are cleared before selectTocView reads currentToc. Tapping the open
		// toc closes it.
		fragment.currentToc = fragment.tocs.get(index);
		fragment.currentChapter = null;
		fragment.currentPageGuid = null;
		fragment.currentSection = null;
		fragment.selectTocView((ViewGroup) view.getParent()); 
		fragment.scrollToView(view);
	}
}
