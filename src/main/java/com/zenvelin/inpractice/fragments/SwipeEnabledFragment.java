package com.zenvelin.inpractice.fragments;

/**
 * Same as CaptiveBrowserFragment2, except that the title is always shown.
 */
public class SwipeEnabledFragment extends CaptiveBrowserFragment2{

	@Override
	public boolean isTitleVisible() {
		return true;
	}

}
