/*
 * Receives ContentManager result broadcasts for a GraphicFragment and acts only on those whose
 * GUID extra matches the fragment's argument. On failure it shows a network error dialog. On
 * success it stores the delivered ContentItem and schedules a UI update.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.data.objects.ContentItem;

class GraphicReceiver extends BroadcastReceiver {
    final GraphicFragment graphicFragment;

    GraphicReceiver(GraphicFragment graphicFragment) {
        this.graphicFragment = graphicFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The content filter is not specific to one request, so broadcasts for other ids are
        // ignored; a missing extra also never matches.
        if (!graphicFragment.getArguments().getString("inpractice.String.GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID")))
            return;

        String action = intent.getAction();

        if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
            try {
                // Unregisters after the first matching result, so later broadcasts for the same id
                // are not handled twice.
                graphicFragment.getActivity().unregisterReceiver(this);
            } catch (Exception e) {
            }

            DialogHelper.showNetworkErrorDialog(graphicFragment.getActivity(), intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), false);
        } else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
            try {
                graphicFragment.getActivity().unregisterReceiver(this);
            } catch (Exception e) {
            }

            // The item is set before the runnable is posted, so run() sees it.
            graphicFragment.contentItem = (ContentItem) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
            // Rendering must run on the UI thread, so showContent is posted rather than called
            // here.
            graphicFragment.getActivity().runOnUiThread(new GraphicUpdateRunnable(this));
        }
    }
}
