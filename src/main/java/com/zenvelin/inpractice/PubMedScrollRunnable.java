package com.zenvelin.inpractice;

import com.zenvelin.inpractice.activities.HomeActivity;

/**
 * Posted 150 ms after the PubMed option is shown; only calls showSearch.
 */
final class PubMedScrollRunnable implements Runnable {
    final HomeActivity activity;

    PubMedScrollRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSearch();
    }
}
