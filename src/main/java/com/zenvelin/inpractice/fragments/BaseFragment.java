/*
 * Abstract base for the app's fragments. It records the runtime class name at construction and
 * wraps the Fragment lookups for the host activity, arguments, strings and view as public methods.
 * Subclasses must supply title visibility, title, subtitle, content id and content URL, plus an
 * onLeave hook.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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
	
	public FragmentActivity getHostActivity()
	{
		return getActivity();
	}
	
	public Bundle getArgs()
	{
		return getArguments();
	}
	
	public String getLocalizedString(int resId)
	{
		return getString(resId);
	}
	
	public View currentView()
	{
		return getView();
	}
	
	public abstract boolean isTitleVisible();
	
	public abstract String getTitle(Context context);
	
	public abstract String getSubtitle();
	
	public abstract String getContentId();
	
	public abstract String getContentUrl();
	
	public abstract void onLeave();
}
