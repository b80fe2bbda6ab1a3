/*
 * Runnable that shows the bad-start error dialog with a single Exit button, whose tap is handled
 * by the SplashFragment's dialogClickListener. Wrapping the call in a Runnable lets it be posted.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;

class ShowBadStartDialogRunnable implements Runnable {
    final SplashFragment fragment;

    ShowBadStartDialogRunnable(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialogWithButton(fragment.getActivity(), fragment.getString(R.string.error_bad_start_title),
                fragment.getString(R.string.error_bad_start_body), fragment.getString(R.string.exit), fragment.dialogClickListener);
    }
}
