/*
 * Runs on the UI thread when a login reply carries an error status; it hides the loading overlay
 * and shows a two-button dialog whose buttons both report back to LoginFragment.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;

class LoginErrorRunnable implements Runnable {
	
	final LoginFragment fragment;
	
	LoginErrorRunnable(LoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		// LoginFragment's DialogInterface onClick handles both buttons: it opens the
		// forgot-password page only on BUTTON_POSITIVE and dismisses the dialog either way.
		DialogHelper.showDialogWithTwoButtons(fragment.getActivity(), null, fragment.getString(R.string.login_error), fragment.getString(R.string.forgot_pass), fragment, fragment.getString(R.string.cancel), fragment);
	}
}
