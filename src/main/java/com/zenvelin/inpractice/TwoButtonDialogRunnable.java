/*
 * Builds and shows a non-cancelable alert with two buttons, button1 as positive and button2 as
 * negative, each calling its own listener. DialogHelper posts it to the UI thread.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

final class TwoButtonDialogRunnable implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final String button1Text;
    final DialogInterface.OnClickListener button1Listener;
    final String button2Text;
    final DialogInterface.OnClickListener button2Listener;

    TwoButtonDialogRunnable(Activity activity, String title, String message, String button1Text, DialogInterface.OnClickListener button1Listener, String button2Text, DialogInterface.OnClickListener button2Listener) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.button1Text = button1Text;
        this.button1Listener = button1Listener;
        this.button2Text = button2Text;
        this.button2Listener = button2Listener;
    }

    @Override
    public void run() {
        // Because the dialog cannot be cancelled, the user must pick one of the two buttons.
        // Either listener may be null, and its button still closes the dialog.
        new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message).setCancelable(false).setPositiveButton(this.button1Text, this.button1Listener).setNegativeButton(this.button2Text, this.button2Listener).create().show();
    }
}
