/*
 * Runnable that LoginFragment.showLoginError posts to the UI thread; it hides the loading overlay
 * and shows a one-button error dialog, choosing the text from the stored error code.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;

class ErrorDialogRunnable implements Runnable {

	final LoginFragment fragment;
	final String errorCode;
	
	ErrorDialogRunnable(LoginFragment fragment, String code) {
		this.fragment = fragment;
		this.errorCode = code;
	}
	
	@Override
	public void run() {
		// Does nothing when getView() is null.
		if(fragment.getView() != null) {
			fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			// Only the exact code "IP001" gets the network-error text; a null code, as onStatus
			// and onError pass, falls through to the bad-start dialog.
			if("IP001".equals(errorCode)) {
				DialogHelper.showDialog(fragment.getActivity(), fragment.getString(R.string.network_error), fragment.getString(R.string.login_error), fragment.getString(R.string.ok));
			} else {
				DialogHelper.showDialog(fragment.getActivity(), fragment.getString(R.string.error_bad_start_title), fragment.getString(R.string.error_bad_start_body), fragment.getString(R.string.ok));
			}
		}
	}
}
