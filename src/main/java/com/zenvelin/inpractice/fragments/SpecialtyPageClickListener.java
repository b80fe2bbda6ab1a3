/*
 * Handles taps on page rows at every nesting level. A tagged view opens its page: the previous
 * highlight goes back to the color of its level, the tapped view becomes the orange highlight, and
 * the host activity is asked to show the page. An untagged view only switches its row's child
 * pages between shown and hidden. The listener changes currentPageGuid but not the chapter,
 * section or toc selection.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;

class SpecialtyPageClickListener implements View.OnClickListener {
	final SpecialtyListFragment fragment;
	SpecialtyPageClickListener(SpecialtyListFragment sFragment) {
		fragment = sFragment;
	}
	
	@Override
	public void onClick(View view) {
		// Pages without content carry no tag; tapping them only shows or hides their child pages.
		if(view.getTag() != null)
		{
			String tag = (String) view.getTag();
			fragment.currentPageGuid = tag;
			if (fragment.selectedPageView != null) {
				// The previous page's normal color depends on its level: subpage, subsubpage or
				// top-level page.
				switch (fragment.selectedPageView.getId()) {
				case R.id.subpageTextView:
					fragment.selectedPageView.setTextColor(fragment.getResources().getColor(R.color.black));
					break;
				case R.id.subsubTextView:
					fragment.selectedPageView.setTextColor(fragment.getResources().getColor(R.color.toc_lightgray));
					break;
				default:
					fragment.selectedPageView.setTextColor(fragment.getResources().getColor(R.color.toc_lighterblue));
				}
			}
			// Every page row's clickable view is a TextView, so this cast holds.
			fragment.selectedPageView = (TextView) view;
			fragment.selectedPageView.setTextColor(fragment.getResources().getColor(R.color.orange));
			
			// Stored in getArguments() so that a rebuild without saved state reselects this page and scrolls
			// to it. The host must be a HomeActivity.
			fragment.getArguments().putString("inpractice.ChapterContent.GUID", tag);
			((HomeActivity) fragment.getActivity()).showPage(tag, null, false);
		}
		else
		{
			// view.getParent() is the page row. Its contentLayout holds the child rows built by
			// populateSubpages or populateSubsubpages.
			View contentLayout = ((ViewGroup) view.getParent()).findViewById(R.id.contentLayout);
			if (contentLayout.getVisibility() == View.VISIBLE)
				contentLayout.setVisibility(View.GONE);
			else
				contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
