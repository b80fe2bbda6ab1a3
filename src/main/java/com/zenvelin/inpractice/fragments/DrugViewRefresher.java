/*
 * Rebinds a DrugFragment's view on the UI thread after new content arrives, but only while the
 * loading layout is still visible and a drug is loaded.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class DrugViewRefresher implements Runnable {

    final DrugContentReceiver owner;

    DrugViewRefresher(DrugContentReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        View v = owner.fragment.currentView();
        if (v != null) {
            View loading = v.findViewById(R.id.loadingLayout);
            if (loading.getVisibility() == View.VISIBLE) {
                if (owner.fragment.drug != null) {
                    owner.fragment.bindDrug(v);
                }
            }
        }
    }

}
