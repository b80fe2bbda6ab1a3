/*
 * Posted by navigateIfReady when both startup steps succeeded but the table of contents is empty;
 * it hides the loading overlay and shows an untitled one-button no-entitlements dialog.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;

class LoginNoEntitlementsRunnable implements Runnable {
	
	final LoginFragment fragment;
	
	LoginNoEntitlementsRunnable(LoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		DialogHelper.showDialog(fragment.getActivity(), null,
				fragment.getString(R.string.no_entitlements), fragment.getString(R.string.ok));
	}
}
