/*
 * Broadcast receiver that LoginFragment registers around a StartupManager run; it maps each action
 * string to a dialog, a browser page or a progress flag on the fragment. The Retry, Exit, Outdated
 * and Upgrade click listeners reach the fragment through this receiver's loginFragment field.
 * Actions that match none of the strings are ignored.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.requests.LoginRequest;

class LoginReceiver extends BroadcastReceiver {
	
	final LoginFragment loginFragment;
	
	LoginReceiver(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// A startup or table-of-contents failure clears the saved login first, then offers Retry,
		// which restarts the service while this receiver stays registered, or Exit.
		if ("inpractice.StartupManager.ACTION_FAILURE".equals(action) || "inpractice.ContentManager.ACTION_TOC_FAILURE".equals(action)) {
			ContentManager.saveLogin(loginFragment.getActivity(), (LoginRequest.LoginResponseObject) null);
			
			DialogHelper.showDialogWithTwoButtons(loginFragment.getActivity(),
					loginFragment.getString(R.string.network_error),
					loginFragment.getString(R.string.network_error_required_update),
					loginFragment.getString(R.string.retry),
					new RetryClickListener(this),
					loginFragment.getString(R.string.exit),
					new ExitClickListener(this));
		} else if ("inpractice.StartupManager.ACTION_APP_OUTDATED"
				.equals(action)) {
			DialogHelper.showDialogWithButton(loginFragment.getActivity(), null,
					loginFragment.getString(R.string.application_old_version),
					loginFragment.getString(R.string.ok),new OutdatedClickListener(this));
		} else if ("inpractice.StartupManager.ACTION_SHOW_EULA"
				.equals(action)) {
			((LoginActivity) loginFragment.getActivity()).showBrowser(
					ContentManager.getEulaUrl(),
					ContentManager.getInitRedirectUrl());
		} else if ("inpractice.StartupManager.ACTION_SHOW_UPGRADE".equals(action)) {
			// The message text comes from ContentManager, and UpgradeClickListener picks between
			// the EULA page and a restart of the service.
			DialogHelper.showDialogWithButton(loginFragment.getActivity(), "",
					ContentManager.getInpBySpecialtyMessage(), loginFragment.getString(R.string.ok),
					new UpgradeClickListener(this));
		} else if ("inpractice.StartupManager.ACTION_SUCCESS".equals(action)) {
			// The two success actions can arrive in either order; each sets its own flag and
			// navigateIfReady moves on only after both.
			loginFragment.startupLoaded = true;
			loginFragment.navigateIfReady();
		} else if ("inpractice.ContentManager.ACTION_TOC_SUCCESS".equals(action)) {
			loginFragment.tocLoaded = true;
			loginFragment.navigateIfReady();
		}
	}
}
