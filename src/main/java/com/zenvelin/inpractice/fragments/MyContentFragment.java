/*
 * Browser fragment that uploads stored player session files, one session per SubmitPlayerRequest,
 * before loading its content. onCreateView rotates the sessions into pianoFiles and submits the
 * first key; each successful onResponse removes that session and submits the next, and once the
 * table is empty MyContentNavigateRunnable calls loadContent on the UI thread. A failed status or
 * server error shows a dialog and submits no further sessions.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.SubmitPlayerRequest;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.StatusLine;

public class MyContentFragment extends BrowserFragment
		implements
				RequestListener {

	/**
	 * Maps session ID to its player files; the first key from keys() is the session in flight, and
	 * onResponse removes that same first key because nothing changes the table between a submit
	 * and its reply.
	 */
	private Hashtable<String, ArrayList<PlayerPianoManager.PianoFile>> pianoFiles;
	private String appVersion = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.captive_browser_fragment, null);
		EmbedsWebView embedWebView = (EmbedsWebView) view
				.findViewById(R.id.webView);
		embedWebView.setEmbedsEnabled(true);

		{
			pianoFiles = PlayerPianoManager.rotateSessions();
			String lastSessionID = pianoFiles.keys().nextElement();
			// If the version name cannot be read, appVersion stays the empty string and is sent
			// that way with every submit.
			try {
				appVersion = getActivity().getPackageManager().getPackageInfo(
						getActivity().getPackageName(), 0).versionName;
			} catch (Exception e) {
			}

			RequestManager.getInstance().enqueue(
					new SubmitPlayerRequest(this, lastSessionID, "",
							appVersion, PlayerPianoManager
									.encodeSessions(
											pianoFiles.get(lastSessionID))));
		}

		return view;
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		if (ContentManager.getMyFolderUrl().equals(
				getArguments().getString("inpractice.String.EXTRA_URL"))) {
			return context.getString(R.string.my_folder);
		}
		if (ContentManager.getMyCmeUrl().equals(
				getArguments().getString("inpractice.String.EXTRA_URL"))) {
			return context.getString(R.string.my_cme);
		}

		return context.getString(R.string.app_name);
	}

	@Override
	public void onStatus(StatusLine status) {
		showUpdateFailedDialog();
	}

	@Override
	public void onError(Exception exception) {
		Activity activity = getActivity();
		if (activity != null) {
			// An UnknownHostException, matched by its text, gets the online-only content message;
			// any other error, including a null exception, gets the generic update error. Nothing
			// is shown once the fragment has no activity.
			if (exception != null
					&& exception.toString().contains("UnknownHostException")) {
				DialogHelper.showDialogWithButton(
						activity,
						activity.getString(R.string.error_network_required_title),
						activity.getString(R.string.error_online_only_content_body),
						activity.getString(R.string.ok), null);
			} else {
				DialogHelper.showDialogWithButton(
						activity,
						activity.getString(R.string.network_error),
						activity.getString(R.string.network_error_updating_content),
						activity.getString(R.string.ok), null);
			}
		}
	}

	@Override
	public void onResponse(ResponseObject response) {
		if (response.Status.hasError()) {
			Log.d("My Content Fragment", "Server error: "
					+ response.Status.Code + " : "
					+ response.Status.Description + " : "
					+ response.Status.Message);
			showUpdateFailedDialog();
		} else {
			// The confirmed session is removed from the table and from PlayerPianoManager's
			// storage before the next step is chosen. Example: with three sessions, the third
			// successful reply empties the table and triggers loadContentAfterSubmit.
			if (pianoFiles.size() > 0) {
				String lastSessionID = pianoFiles.keys().nextElement();
				pianoFiles.remove(lastSessionID);
				PlayerPianoManager.removeSession(
						getActivity(), lastSessionID);
			}
			
			if (pianoFiles.size() == 0) {
				loadContentAfterSubmit();
			} else {
				String lastSessionID = pianoFiles.keys().nextElement();
				RequestManager.getInstance().enqueue(
						new SubmitPlayerRequest(this, lastSessionID, "", appVersion,
								PlayerPianoManager.encodeSessions(pianoFiles
										.get(lastSessionID))));				
			}
		}
	}

	private void loadContentAfterSubmit() {
		getActivity().runOnUiThread(new MyContentNavigateRunnable(
				this));
	}

	/**
	 * Shared by onStatus and a server-side error status; passing this fragment as the button
	 * listener hands the OK click to its own dialog click handling.
	 */
	private void showUpdateFailedDialog() {
		DialogHelper.showDialogWithButton(getActivity(),
				getString(R.string.network_error),
				getString(R.string.network_error_updating_content),
				getString(R.string.ok), this);
	}
}
