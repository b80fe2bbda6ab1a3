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
		// Does nothing when j() is null.
		if(fragment.j() != null) {
			fragment.j().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			// Only "IP001" gets the login-error text. Any other code, including the null from
			// onStatus and onError, gets the bad-start message.
			if("IP001".equals(errorCode)) {
				DialogHelper.showDialog(fragment.c(), fragment.a(R.string.network_error), fragment.a(R.string.login_error), fragment.a(R.string.ok));
			} else {
				DialogHelper.showDialog(fragment.c(), fragment.a(R.string.error_bad_start_title), fragment.a(R.string.error_bad_start_body), fragment.a(R.string.ok));
			}
		}
	}
}
