/*
 * Applies a page-details result on the UI thread: it refreshes the host's action buttons and, for
 * a page flagged not current, drops the drug and shows the empty state.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.activities.HomeActivity;

class DetailsPageRunnable implements Runnable {

    final DrugDetailsReceiver receiver;
    final boolean isCurrent;

    DetailsPageRunnable(DrugDetailsReceiver receiver, boolean isCurrent) {
        this.receiver = receiver;
        this.isCurrent = isCurrent;
    }

    @Override
    public void run() {
        View v = receiver.fragment.currentView();
        // Does nothing if the fragment has lost its activity or its view since the broadcast was
        // posted.
        if (receiver.fragment.getHostActivity() != null && v != null) {
            ((HomeActivity) receiver.fragment.getHostActivity()).updateActionButtons(
                    receiver.fragment.getSubtitle(),
                    receiver.fragment.getContentId(),
                    receiver.fragment.getContentUrl());
            if (!isCurrent) {
                receiver.fragment.drug = null;
                receiver.fragment.showEmptyState();
            }
        }
    }

}
