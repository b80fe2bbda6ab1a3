/*
 * OK-button listener for the specialty message shown by VerifyApplicationCallback. Tapping it
 * continues startup through the SplashFragment that the callback holds.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

class ContinueAfterSpecialtyClick implements DialogInterface.OnClickListener {
    final VerifyApplicationCallback verifyCallback;

    ContinueAfterSpecialtyClick(VerifyApplicationCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        verifyCallback.fragment.proceedAfterVerification();
    }
}
