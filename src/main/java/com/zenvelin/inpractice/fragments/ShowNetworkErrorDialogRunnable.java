/*
 * Runnable that shows the network error dialog with the network_error_required_update body and one
 * Exit button. The button is handled by the SplashFragment's dialogClickListener, in the same form
 * as the bad-start dialog.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;

class ShowNetworkErrorDialogRunnable implements Runnable {
    final SplashFragment fragment;

    ShowNetworkErrorDialogRunnable(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialogWithButton(fragment.getActivity(), fragment.getString(R.string.network_error),
                fragment.getString(R.string.network_error_required_update), fragment.getString(R.string.exit), fragment.dialogClickListener);
    }
}
