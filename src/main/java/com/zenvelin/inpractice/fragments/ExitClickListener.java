/*
 * Exit button handler for LoginReceiver's startup-failure dialog: it unregisters the login
 * fragment's receiver from the activity and then finishes that activity.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final LoginReceiver receiver;

	ExitClickListener(LoginReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		receiver.loginFragment.getActivity().unregisterReceiver(receiver.loginFragment.receiver);
		receiver.loginFragment.getActivity().finish();
	}
}
