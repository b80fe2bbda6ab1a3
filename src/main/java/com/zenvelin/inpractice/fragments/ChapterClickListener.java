package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class ChapterClickListener implements View.OnClickListener {
	final SpecialtiesFragment2 fragment;
	ChapterClickListener(SpecialtiesFragment2 sFragment) {
		fragment = sFragment;
	}
	
	@Override
	public void onClick(View view) {
		int index = (Integer) view.getTag();
		// The tag indexes the selected section's chapters, or the toc's own chapters when no
		// section is selected.
		if (fragment.currentSection != null)
			fragment.currentChapter = fragment.currentSection.Chapters.get(index);
		else
			fragment.currentChapter = fragment.currentToc.Chapters.get(index);
		
		fragment.currentPageGuid = null;
		fragment.selectChapterView((ViewGroup) view.getParent()); 
		fragment.scrollToView(view);
	}
}
