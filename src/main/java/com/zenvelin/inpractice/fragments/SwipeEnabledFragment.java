package com.zenvelin.inpractice.fragments;

/**
 * Same as BrowserFragment, except that the title is always shown.
 */
public class SwipeEnabledFragment extends BrowserFragment{

	@Override
	public boolean isTitleVisible() {
		return true;
	}

}
