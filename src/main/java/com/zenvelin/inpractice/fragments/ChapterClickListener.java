package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.inpractice.R;

class ChapterClickListener implements View.OnClickListener {
	final SpecialtyListFragment fragment;
	ChapterClickListener(SpecialtyListFragment sFragment) {
		fragment = sFragment;
	}
	
	@Override
	public void onClick(View view) {
		int index = (Integer) view.getTag();
		// The tag indexes the selected section's chapters (rows tapped on their text), or the
		// toc's own chapters (rows tapped on their touch area).
		if (fragment.currentSection != null && view.getId() != R.id.touchArea)
			fragment.currentChapter = fragment.currentSection.Chapters.get(index);
		else
			fragment.currentChapter = fragment.currentToc.Chapters.get(index);
		
		fragment.currentPageGuid = null;
		fragment.selectChapterView((ViewGroup) view.getParent()); 
		fragment.scrollToView(view);
	}
}
