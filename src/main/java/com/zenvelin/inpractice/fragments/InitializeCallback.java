/*
 * Handles the outcome of the startup initialize request for the SplashFragment held by an
 * InitializeRunnable. A host-lookup failure shows the network error dialog. Other errors, any
 * status-line result and server-reported errors show the bad-start dialog. A good response is
 * saved before verification starts.
 */
package com.zenvelin.inpractice.fragments;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.InitializeRequest;

import org.apache.http.StatusLine;

class InitializeCallback implements RequestListener {
    final InitializeRunnable holder;

    InitializeCallback(InitializeRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
        // Throwable.toString starts with the class name, so this also matches any exception whose
        // message mentions UnknownHostException.
        if (ex != null && ex.toString().contains("UnknownHostException")) {
            holder.fragment.showErrorDialog();
        } else {
            holder.fragment.showBadStartDialog();
        }
    }
    @Override
    public void onStatus(StatusLine status) {
        holder.fragment.showBadStartDialog();
    }

    @Override
    public void onResponse(ResponseObject response) {
        if (response.Status.hasError()) {
            Log.d("Splash Fragment", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
            holder.fragment.showBadStartDialog();
        } else {
            FragmentActivity activity = holder.fragment.getActivity();
            // If the fragment has been detached, nothing is saved and verification does not start.
            if (activity != null) {
                ContentManager.saveInit(activity, (InitializeRequest.InitializeResponseObject)response);
                holder.fragment.verifyApplication();
            }
        }
    }
}
