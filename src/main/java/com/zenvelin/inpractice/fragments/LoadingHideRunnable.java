/*
 * Hides a BrowserFragment's loading layout when run, and does nothing if the fragment has no view
 * or the view lacks that layout.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class LoadingHideRunnable implements Runnable {

    final BrowserFragment fragment;

    LoadingHideRunnable(BrowserFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void run() {
        View view = fragment.currentView();
        if (view != null) {
            View loading = view.findViewById(R.id.loadingLayout);
            if (loading != null) {
                // GONE also frees the space the layout took.
                loading.setVisibility(View.GONE);
            }
        }
    }

}
