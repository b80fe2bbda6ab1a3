/*
 * Runs on the UI thread after a successful fetch and renders the stored guideline if the fragment
 * still shows its loading state.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class GuidelineUpdateRunnable implements Runnable {
    final GuidelineReceiver receiver;

    GuidelineUpdateRunnable(GuidelineReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // getView() is read once and reused for the checks and the render.
        View view = receiver.guidelineFragment.getView();
        // The loading-layout check skips a second render when the guideline was already shown, and
        // the null checks skip a detached fragment or missing data.
        if (view != null &&
                view.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE &&
                receiver.guidelineFragment.guideline != null)
            receiver.guidelineFragment.showGuideline(view, receiver.guidelineFragment.guideline);
    }
}
