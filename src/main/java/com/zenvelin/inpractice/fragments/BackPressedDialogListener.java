/*
 * Dialog button handler that closes the dialog and then triggers the host activity's back
 * handling, moving away from the drug reference screen.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

class BackPressedDialogListener implements DialogInterface.OnClickListener {

    final DrugReferenceFragment fragment;

    BackPressedDialogListener(DrugReferenceFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.getHostActivity().onBackPressed();
    }

}
