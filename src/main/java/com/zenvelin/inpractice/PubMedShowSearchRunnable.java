/*
 * Keeps a HomeActivity reference so that a posted callback can open its search after a delay.
 */
package com.zenvelin.inpractice;

import com.zenvelin.inpractice.activities.HomeActivity;

/**
 * Posted 150 ms after the PubMed option is shown; only calls showSearch.
 */
final class PubMedShowSearchRunnable implements Runnable {
    final HomeActivity activity;

    PubMedShowSearchRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSearch();
    }
}
