/*
 * Dialog button listener that dismisses the dialog, then sends a back press to the activity
 * hosting the CalculatorsFragment.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

class BackPressOnClick implements DialogInterface.OnClickListener {

    final CalculatorsFragment fragment;

    BackPressOnClick(CalculatorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.getActivity().onBackPressed();
    }
}
