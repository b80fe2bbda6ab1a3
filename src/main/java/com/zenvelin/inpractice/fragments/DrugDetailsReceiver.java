/*
 * Listens for the content manager's page-details broadcasts on behalf of a DrugFragment. A failure
 * broadcast only unregisters the receiver, whatever its GUID. A success broadcast is acted on only
 * when its GUID extra matches the fragment's GUID argument; it then unregisters and hands the
 * page-current flag to a DetailsPageRunnable on the UI thread.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DrugDetailsReceiver extends BroadcastReceiver {

    final DrugFragment fragment;

    DrugDetailsReceiver(DrugFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Activity activity = fragment.getHostActivity();
        if (activity != null) {
            if ("inpractice.ContentManager.ACTION_DETAILS_FAILURE".equals(action)) {
                try {
                    activity.unregisterReceiver(this);
                } catch (Exception e) {
                    // receiver not registered
                }
            } else if ("inpractice.ContentManager.ACTION_DETAILS_SUCCESS".equals(action)
                    && fragment.getArgs().getString("inpractice.String.GUID").equals(
                    intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
                try {
                    activity.unregisterReceiver(this);
                } catch (Exception e) {
                    // receiver not registered
                }
                // A broadcast without this extra counts as current, so the drug is kept and the
                // empty state is not shown.
                boolean isCurrent = intent.getBooleanExtra(
                        "inpractice.Boolean.EXTRA_PAGE_IS_CURRENT", true);

                // update the UI
                activity.runOnUiThread(new DetailsPageRunnable(this, isCurrent));
            }
        }
    }

}
