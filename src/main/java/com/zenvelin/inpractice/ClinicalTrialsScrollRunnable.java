package com.zenvelin.inpractice;

import com.zenvelin.inpractice.activities.HomeActivity;

/**
 * Posted 150 ms after the clinical trials option is shown; only calls showSearch.
 */
final class ClinicalTrialsScrollRunnable implements Runnable {
    final HomeActivity activity;

    ClinicalTrialsScrollRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSearch();
    }
}
