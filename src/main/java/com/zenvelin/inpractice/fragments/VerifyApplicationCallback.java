/*
 * Handles the application verification request made during startup, then lets the SplashFragment
 * proceed. Errors are routed as in InitializeCallback: a host-lookup failure shows the network
 * error dialog, and anything else, including any status-line result, shows the bad-start dialog.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import org.apache.http.StatusLine;

class VerifyApplicationCallback implements RequestListener {
    final SplashFragment fragment;

    VerifyApplicationCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
        if (ex != null && ex.toString().contains("UnknownHostException")) {
            fragment.showErrorDialog();
        } else {
            fragment.showBadStartDialog();
        }
    }

    @Override
    public void onStatus(StatusLine status) {
        fragment.showBadStartDialog();
    }

    @Override
    public void onResponse(ResponseObject response) {
        VerifyApplicationRequest.VerifyApplicationResponseObject verifyResponse = ((VerifyApplicationRequest.VerifyApplicationResponseObject)response);
        // When the specialty flag is set, the server's message is shown with an empty title, and
        // startup continues only after OK is tapped. Otherwise it continues at once.
        if (verifyResponse.InpBySpecialtyFlag) {
            DialogHelper.showDialogWithButton(fragment.getActivity(), "", verifyResponse.InpBySpecialtyMessage, fragment.getString(R.string.ok), new ContinueAfterSpecialtyClick(this));
        } else {
            fragment.proceedAfterVerification();
        }
    }
}
