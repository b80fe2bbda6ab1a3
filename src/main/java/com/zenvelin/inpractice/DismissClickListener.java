/*
 * Closes the dialog, then tells the activity's network error handler that it was dismissed. The
 * activity must be a BaseActivity, or the cast throws.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvelin.inpractice.activities.BaseActivity;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DismissClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((BaseActivity) this.activity).getNetworkErrorHandler().onErrorDismissed();
    }
}
