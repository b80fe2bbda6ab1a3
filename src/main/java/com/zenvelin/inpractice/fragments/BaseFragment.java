package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	
	String className;
	
	public BaseFragment()
	{
		// getClass() gives the runtime subclass, e.g. "class
		// com.zenvelin.inpractice.fragments.HomeFragment".
		className=""+getClass().toString();
	}
	
	public String getClassName() 
	{
		return className;
	}
	
	public abstract boolean isTitleVisible();
	
	public abstract String getTitle(Context context);
	
	/**
	 * Subtitle, content id and content URL may be null, as in HomeFragment.
	 */
	public abstract String getSubtitle();
	
	public abstract String getContentId();
	
	public abstract String getContentUrl();
	
	public abstract void onLeave();
}
