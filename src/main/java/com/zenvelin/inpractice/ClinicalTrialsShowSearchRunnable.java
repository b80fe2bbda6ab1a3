/*
 * Keeps a HomeActivity reference so that its search can be opened later from a posted callback.
 */
package com.zenvelin.inpractice;

import com.zenvelin.inpractice.activities.HomeActivity;

/**
 * Posted 150 ms after the clinical trials option is shown; only calls showSearch.
 */
final class ClinicalTrialsShowSearchRunnable implements Runnable {
    final HomeActivity activity;

    ClinicalTrialsShowSearchRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSearch();
    }
}
