/*
 * OK handler for the outdated-app dialog raised by LoginReceiver; whatever button is pressed, it
 * clears the saved login with a null response and then finishes the hosting activity.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.requests.LoginRequest;

class OutdatedClickListener implements DialogInterface.OnClickListener {

	final LoginReceiver receiver;

	OutdatedClickListener(LoginReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentManager.saveLogin(receiver.loginFragment.getActivity(), (LoginRequest.LoginResponseObject) null);
		receiver.loginFragment.getActivity().finish();
	}
}
