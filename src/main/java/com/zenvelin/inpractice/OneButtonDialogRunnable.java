/*
 * Builds and shows a non-cancelable alert whose single positive button calls the given listener.
 * DialogHelper posts it to the UI thread.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

final class OneButtonDialogRunnable implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final String buttonText;
    final DialogInterface.OnClickListener buttonListener;

    OneButtonDialogRunnable(Activity activity, String title, String message, String buttonText, DialogInterface.OnClickListener buttonListener) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
    }

    @Override
    public void run() {
        // setCancelable(false) makes back presses and outside taps do nothing, so the button is
        // the user's only way to close it.
        new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message).setCancelable(false).setPositiveButton(this.buttonText, this.buttonListener).create().show();
    }
}
