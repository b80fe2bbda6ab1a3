/*
 * Receives the content manager's result broadcasts for one drug and applies them to the owning
 * DrugFragment. Broadcasts whose GUID extra differs from the fragment's GUID argument, or that
 * arrive while there is no host activity, are ignored. Either outcome unregisters the receiver, so
 * it acts on at most one result per registration. A failure shows a network error dialog; a
 * success stores the delivered drug and posts a DrugViewRefresher to the UI thread.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.Drug;

class DrugContentReceiver extends BroadcastReceiver {

    final DrugFragment fragment;

    DrugContentReceiver(DrugFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity activity = fragment.getHostActivity();
        // The fragment's GUID argument must be present; comparing from that side means a broadcast
        // missing the GUID extra simply does not match.
        if (activity != null
                && fragment.getArgs().getString("inpractice.String.GUID").equals(
                intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
            final String action = intent.getAction();
            if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
                try {
                    // The catch lets an unregister of a receiver that is already removed pass
                    // silently.
                    activity.unregisterReceiver(this);
                } catch (Exception e) {
                    // receiver not registered
                }
                final String error = intent
                        .getStringExtra("inpractice.String.EXTRA_EXCEPTION");
                DialogHelper.showNetworkErrorDialog(activity, error, true);
            } else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
                try {
                    activity.unregisterReceiver(this);
                } catch (Exception e) {
                    // receiver not registered
                }
                try {
                    // Takes the updated drug from the broadcast, as its file is still being
                    // written. On failure the file is deleted and fragment.drug keeps its
                    // previous value.
                    fragment.drug = (Drug) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
                } catch (Exception e) {
                    // The dialog and file deletion run only when reading or casting the extra
                    // fails; the UI refresh that follows is posted in both cases, and the
                    // refresher binds only a non-null drug.
                    DialogHelper.showDialog(
                            fragment.getHostActivity(),
                            fragment.getLocalizedString(R.string.network_error),
                            fragment.getLocalizedString(R.string.network_error_updating_content),
                            fragment.getLocalizedString(R.string.ok)
                    );
                    AppUtils.deleteFile(
                            fragment.getHostActivity(),
                            fragment.getArgs().getString("inpractice.String.GUID")
                    );
                    e.printStackTrace();
                }
                // update the UI
                activity.runOnUiThread(new DrugViewRefresher(this));
            }
        }
    }

}
