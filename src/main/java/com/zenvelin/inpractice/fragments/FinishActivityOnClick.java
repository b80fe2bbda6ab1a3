/*
 * Dialog button listener that finishes the activity hosting the SplashFragment.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityOnClick implements DialogInterface.OnClickListener {
    final SplashFragment fragment;

    FinishActivityOnClick(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        // The fragment may already be detached when the button is tapped, and then there is no
        // activity to finish.
        if (activity != null)
            activity.finish();
    }
}
