/*
 * Login screen that sends the typed credentials as a LoginRequest and, on a clean reply, saves the
 * login, registers LoginReceiver and starts the StartupManager service. The receiver's two success
 * broadcasts set startupLoaded and tocLoaded, and navigateIfReady opens HomeActivity only when
 * both are set and the table of contents is non-empty. Failures reach the UI thread through
 * ErrorDialogRunnable, LoginErrorRunnable or LoginNoEntitlementsRunnable. Whether the loading
 * overlay was showing is saved across recreation, so the wait can resume.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.LoginRequest;

import org.apache.http.StatusLine;

public class LoginFragment extends BaseFragment implements
		DialogInterface.OnClickListener, View.OnClickListener, RequestListener {

	/**
	 * Bundle key for whether the loading overlay was visible when state was saved;
	 * onSaveInstanceState writes it and onCreateView reads it back.
	 */
	private final String loadingDisplayedKey = "LoginFragment.boolean.EXTRA_LOADING_DISPLAYED";

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppUtils.setScreenOrientation(getActivity(), false);

		View view = inflater.inflate(R.layout.login_fragment, null);

		// set up button click listeners
		view.findViewById(R.id.loginButton).setOnClickListener(this);
		view.findViewById(R.id.forgotPasswordText).setOnClickListener(this);
		view.findViewById(R.id.notRegisteredText).setOnClickListener(this);
		view.findViewById(R.id.aboutText).setOnClickListener(this);

		// A saved state with the overlay visible means startup was still running, so the receiver
		// is registered again to catch its broadcasts; with no saved state the layout's own
		// visibility stands.
		if (savedInstanceState != null) {
			if (savedInstanceState
					.getBoolean(loadingDisplayedKey)) {
				view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
				getActivity().registerReceiver(receiver, StartupManager.buildActionFilter());
			} else {
				view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Unless navigateIfReady has stored the success flag, leaving the view clears the saved
		// login, so a login whose startup never finished is not kept.
		if (!AppUtils
				.getBooleanPreference(
						getActivity(),
						"com.zenvelin.inpractice.fragments.KEY_LOGIN_SUCCESSFULL")) {
			ContentManager.saveLogin(getActivity(), (LoginRequest.LoginResponseObject) null);
		}

		// The receiver may not be registered here, for example when no login was ever sent, so the
		// exception from unregistering it is swallowed.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putBoolean(loadingDisplayedKey, getView()
				.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public boolean isTitleVisible() {		
		return false;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.login);
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getContentId() {		
		return null;
	}

	@Override
	public String getContentUrl() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:
			EditText txtUserName = (EditText) getView()
					.findViewById(R.id.usernameEdit);
			EditText txtPassword = (EditText) getView()
					.findViewById(R.id.passwordEdit);
			String userName = txtUserName.getText().toString();
			String password = txtPassword.getText().toString();

			// Passing this fragment as the listener routes the result to its onResponse, onStatus
			// or onError below.
			RequestManager.getInstance().enqueue(
					new LoginRequest(this, userName, password));
			// hide the keyboard
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(txtUserName.getWindowToken(),
					0);
			inputManager.hideSoftInputFromWindow(txtPassword.getWindowToken(),
					0);

			// show the loading
			getView().findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
			break;
		case R.id.forgotPasswordText:
			AppUtils.openUrl(getActivity(), ContentManager.getForgotPasswordUrl());
			break;
		case R.id.notRegisteredText:
			AppUtils.openUrl(getActivity(),
					"http://www.portal.example/Member/My-Subscriptions.aspx");
			break;
		case R.id.aboutText:
			((LoginActivity) getActivity()).showAbout();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Handles the dialog from LoginErrorRunnable: only the positive button opens the
		// forgot-password page in LoginActivity's browser, and every button dismisses.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((LoginActivity) getActivity()).showBrowser(
					ContentManager.getForgotPasswordUrl(), ContentManager
							.getInitRedirectUrl());
		}
		dialog.dismiss();
	}

	@Override
	public void onLeave() {
		AppUtils.setScreenOrientation(getActivity(), false);
	}

	/**
	 * Set by LoginReceiver on the two success broadcasts and cleared in onResponse before each
	 * startup run.
	 */
	boolean startupLoaded, tocLoaded;
	/**
	 * One receiver object for the fragment's lifetime, so the register and unregister calls here
	 * and in ExitClickListener all act on the same instance.
	 */
	BroadcastReceiver receiver = new LoginReceiver(this);

	// continues only once both the startup and the table of contents have loaded
	final void navigateIfReady() {
		if (startupLoaded && tocLoaded) {
			if (ContentManager.getTocsCopy().size() > 0) {
				// Setting the success flag before finish() makes onDestroyView keep the saved
				// login instead of clearing it.
				AppUtils
						.setBooleanPreference(
								getActivity(),
								"com.zenvelin.inpractice.fragments.KEY_LOGIN_SUCCESSFULL",
								true);
				getActivity().unregisterReceiver(receiver);
				getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
				getActivity().finish();
			} else {
				// An empty table of contents counts as no entitlements: the user stays on this
				// screen and gets a dialog instead of HomeActivity.
				getActivity().runOnUiThread(new LoginNoEntitlementsRunnable(this));
			}
		}
	}

	@Override
	public void onStatus(StatusLine status) {
		// Both transport failures pass a null code, which ErrorDialogRunnable shows as the
		// bad-start dialog.
		showLoginError(null);
	}

	@Override
	public void onError(Exception exception) {
		showLoginError(null);
	}

	/**
	 * runOnUiThread lets the listener callbacks touch views whatever thread they arrive on.
	 */
	private void showLoginError(final String code) {
		getActivity().runOnUiThread(new ErrorDialogRunnable(this, code));
	}

	@Override
	public void onResponse(ResponseObject response) {
		if (response.Status.hasError()) {
			Log.d("Login Fragment", "Server error: " + response.Status.Code
					+ " : " + response.Status.Description + " : "
					+ response.Status.Message);
			// The server's code is passed on, so "IP001" reaches ErrorDialogRunnable's
			// network-error branch.
			showLoginError(response.Status.Code);
		} else {
			LoginRequest.LoginResponseObject loginResponse = (LoginRequest.LoginResponseObject) response;

			if (loginResponse.Status.hasError()) {
				getActivity().runOnUiThread(new LoginErrorRunnable(this));
			} else {
				// save the login
				ContentManager.saveLogin(getActivity(), loginResponse);

				// start the startup manager
				startupLoaded = tocLoaded = false;
				// The flags were just cleared; the receiver is registered before the service
				// starts so the first broadcasts of this run are caught.
				getActivity().registerReceiver(receiver, StartupManager.buildActionFilter());
				Intent intent = new Intent(getActivity(), StartupManager.class);
				getActivity().startService(intent);
			}
		}
	}
}
