/*
 * Retry button handler for LoginReceiver's failure dialog: it starts StartupManager again with no
 * extras, and the receiver, still registered, gets the new run's result broadcasts.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.data.StartupManager;

class RetryClickListener implements DialogInterface.OnClickListener {

	final LoginReceiver receiver;
	
	RetryClickListener(LoginReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(receiver.loginFragment.getActivity(), StartupManager.class);
		receiver.loginFragment.getActivity().startService(intent);
	}
}
