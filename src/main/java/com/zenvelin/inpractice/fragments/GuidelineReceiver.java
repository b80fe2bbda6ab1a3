/*
 * Handles ContentManager result broadcasts for a GuidelineFragment whose "GUIDELINE_ID" argument
 * matches the broadcast's GUID extra. A failure shows a network error dialog. A success stores the
 * delivered Guideline and posts a UI update. In both cases the receiver unregisters itself first.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.data.objects.Guideline;

class GuidelineReceiver extends BroadcastReceiver {
    final GuidelineFragment guidelineFragment;

    GuidelineReceiver(GuidelineFragment guidelineFragment) {
        this.guidelineFragment = guidelineFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = guidelineFragment.getActivity();
        // Returns when getActivity() is null, and for broadcasts about other ids, since the content filter
        // is not specific to one request.
        if (activity == null || !guidelineFragment.getArguments().getString("inpractice.String.GUIDELINE_ID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID")))
            return;

        String action = intent.getAction();

        // Any other action from the filter falls through and the receiver stays registered.
        if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
            try {
                // Unregistering on the first matching result means only one outcome is handled per
                // request.
                activity.unregisterReceiver(this);
            } catch (Exception e) {
            }

            DialogHelper.showNetworkErrorDialog(activity, intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), false);
        } else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
            try {
                activity.unregisterReceiver(this);
            } catch (Exception e) {
            }

            // Stored before posting so the runnable finds it; onClick and getContentId read the
            // same field.
            guidelineFragment.guideline = (Guideline) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
            // The render is posted to the UI thread instead of being run in onReceive.
            activity.runOnUiThread(new GuidelineUpdateRunnable(this));
        }
    }
}
