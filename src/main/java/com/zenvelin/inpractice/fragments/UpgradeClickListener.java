/*
 * OK handler for LoginReceiver's upgrade-message dialog: it either opens the EULA page in
 * LoginActivity's browser or starts StartupManager again at a named step.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;

class UpgradeClickListener implements DialogInterface.OnClickListener {

	final LoginReceiver receiver;

	UpgradeClickListener(LoginReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A non-null EULA URL takes priority; otherwise the service starts with
		// StartupSteps.PopupStep passed as the STARTING_STEP extra, and the receiver still catches
		// the results.
		if (ContentManager.getEulaUrl() != null) {
			((LoginActivity) receiver.loginFragment.getActivity()).showBrowser(
					ContentManager.getEulaUrl(),
					ContentManager.getInitRedirectUrl());
		} else {
			Intent intent = new Intent(receiver.loginFragment.getActivity(),
					StartupManager.class);
			intent.putExtra("inpractice.StartupManager.STARTING_STEP",
					StartupManager.StartupSteps.PopupStep);
			receiver.loginFragment.getActivity().startService(intent);
		}
	}
}
