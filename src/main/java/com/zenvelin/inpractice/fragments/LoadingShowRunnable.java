/*
 * Shows a BrowserFragment's loading layout when run; it skips a missing view or layout, so it can
 * be posted whether or not the view exists.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class LoadingShowRunnable implements Runnable {

    final BrowserFragment fragment;

    LoadingShowRunnable(BrowserFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void run() {
        View view = fragment.currentView();
        if (view != null) {
            View loading = view.findViewById(R.id.loadingLayout);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

}
