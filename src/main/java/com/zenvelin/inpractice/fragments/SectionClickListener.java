/*
 * Handles a tap on a section row. The view's tag indexes currentToc.Sections, and the chosen
 * section clears the chapter and page selection before the row's parent is highlighted and
 * scrolled to.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class SectionClickListener implements View.OnClickListener {
	final SpecialtyListFragment fragment;
	SectionClickListener(SpecialtyListFragment sFragment) {
		fragment = sFragment;
	}
	
	@Override
	public void onClick(View view) {
		int index = (Integer) view.getTag();
		fragment.currentSection = fragment.currentToc.Sections.get(index);
		fragment.currentChapter = null;
		fragment.currentPageGuid = null;
		fragment.selectSectionView((ViewGroup) view.getParent()); 
		fragment.scrollToView(view);
	}
}
