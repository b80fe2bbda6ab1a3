/*
 * Runs on the UI thread after a successful fetch and renders the fragment's stored content item,
 * if the fragment still needs it.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class GraphicUpdateRunnable implements Runnable {
    final GraphicReceiver receiver;

    GraphicUpdateRunnable(GraphicReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Renders only when the view exists, the loading layout is still visible (content not yet
        // shown) and an item was delivered; otherwise it does nothing.
        if (receiver.graphicFragment.getView() != null &&
                receiver.graphicFragment.getView().findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE &&
                receiver.graphicFragment.contentItem != null)
            receiver.graphicFragment.showContent(receiver.graphicFragment.getView());
    }
}
