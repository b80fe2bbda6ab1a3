/*
 * Shows alert dialogs from any thread by wrapping each one in a runnable posted with
 * runOnUiThread. The network error variant picks its title and text from the error message and
 * attaches DismissClickListener, which reports the dismissal back to the activity.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogHelper {
    public static void showDialogWithTwoButtons(Activity activity, String title, String message, String button1Text, DialogInterface.OnClickListener button1Listener, String button2Text, DialogInterface.OnClickListener button2Listener) {
        activity.runOnUiThread(new TwoButtonDialogRunnable(activity, title, message, button1Text, button1Listener, button2Text, button2Listener));
    }

    public static void showDialogWithButton(Activity activity, String title, String message, String buttonText, DialogInterface.OnClickListener buttonListener) {
        activity.runOnUiThread(new OneButtonDialogRunnable(activity, title, message, buttonText, buttonListener));
    }

    public static void showDialog(Activity activity, String title, String message, String buttonText) {
        activity.runOnUiThread(new NoListenerDialogRunnable(activity, title, message, buttonText));
    }

    /**
     * A null activity shows nothing. A missing message, or one without UnknownHostException, gets
     * the generic update error. With it, a first login explains the content download, and later
     * logins say a network is required.
     */
    public static void showNetworkErrorDialog(Activity activity, String message, boolean isFirstLogin) {
        if (activity != null) {
            DialogInterface.OnClickListener listener = new DismissClickListener(activity);
            if (message == null || !message.contains("UnknownHostException")) {
                DialogHelper.showDialogWithButton(activity, activity.getString(R.string.network_error), activity.getString(R.string.network_error_updating_content), activity.getString(R.string.ok), listener);
            } else if (isFirstLogin) {
                DialogHelper.showDialogWithButton(activity, activity.getString(R.string.error_network_required_title), activity.getString(R.string.error_content_download_body), activity.getString(R.string.ok), listener);
            } else {
                DialogHelper.showDialogWithButton(activity, activity.getString(R.string.error_network_required_title), activity.getString(R.string.error_network_required_body), activity.getString(R.string.ok), listener);
            }
        }
    }
}
