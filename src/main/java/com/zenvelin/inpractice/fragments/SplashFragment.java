/*
 * Shows the splash layout, starts InitializeRunnable on a new thread, and then either enqueues a
 * VerifyApplicationRequest or moves straight on through OpenHomeOrLoginRunnable. Each dialog and
 * proceed method posts its runnable through the activity's runOnUiThread, so it can be called off
 * the UI thread. Each of them does nothing once the fragment is detached.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

/**
 * Verifies the application with the server before moving on
 */
public class SplashFragment extends BaseFragment
{
	/**
	 * A fragment needs a public no-argument constructor so the framework can recreate it.
	 */
	public SplashFragment()
	{

	}

	DialogInterface.OnClickListener dialogClickListener = new FinishActivityOnClick(this);

	@Override
	public String getContentId()
	{
		return null;
	}

	@Override
	public String getContentUrl()
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppUtils.setScreenOrientation(getActivity(), false);
		View view = inflater.inflate(R.layout.splash_fragment, null);

		// The runnable runs on its own thread, so onCreateView returns the view without waiting
		// for it.
		new Thread(new InitializeRunnable(this)).start();
		return view;
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}

	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.app_name);
	}

	@Override
	public boolean isTitleVisible()
	{
		return false;
	}

	final void showBadStartDialog()
	{
		Activity activity = getActivity();

		if (activity != null)
		{
			activity.runOnUiThread(new ShowBadStartDialogRunnable(this));
		}
	}

	final void showErrorDialog()
	{
		Activity activity = getActivity();

		if (activity != null)
		{
			activity.runOnUiThread(new ShowNetworkErrorDialogRunnable(this));
		}

	}

	final void proceedAfterVerification()
	{
		// usePrefs is true only when both the McId and the local user id are stored.
		boolean usePrefs = ContentManager.getMcId() != null && ContentManager.getLocalUserId() != null;
		Activity activity = getActivity();

		if (activity != null)
		{
			activity.runOnUiThread(new OpenHomeOrLoginRunnable(this, usePrefs));
		}
	}

	final void verifyApplication()
	{
		// Verification is skipped when the package name contains "android" or no McId is stored.
		// In either case the app proceeds directly.
		if (AppUtils.getPackageName().contains("android") || ContentManager.getMcId() == null)
		{
			proceedAfterVerification();
		}
		else
		{
			RequestManager.getInstance().enqueue(new VerifyApplicationRequest(new VerifyApplicationCallback(this)));
		}
	}

	@Override
	public void onLeave()
	{
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
