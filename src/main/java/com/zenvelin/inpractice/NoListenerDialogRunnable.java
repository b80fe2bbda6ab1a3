/*
 * Builds and shows a non-cancelable alert with one button and no listener, run on the UI thread
 * through DialogHelper.showDialog.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.app.AlertDialog;

final class NoListenerDialogRunnable implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final String buttonText;

    NoListenerDialogRunnable(Activity activity, String title, String message, String buttonText) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    public void run() {
        // With a null listener the button still closes the dialog, and it is the only way to close
        // it.
        new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message).setCancelable(false).setPositiveButton(this.buttonText, null).create().show();
    }
}
