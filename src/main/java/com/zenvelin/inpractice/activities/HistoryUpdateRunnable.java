/*
 * Finds the navigation list inside the navigation fragment's view and has its adapter re-read the
 * history, which redraws the rows.
 */
package com.zenvelin.inpractice.activities;

import android.widget.ListView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.adapters.NavigationListAdapter;

/**
 * Posted by storeContent so the navigation list shows the history entry just saved.
 */
class HistoryUpdateRunnable implements Runnable
{
    final HomeActivity activity;
    
    HistoryUpdateRunnable(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // Both lookups assume that the home layout is inflated and that the list's adapter is a
        // NavigationListAdapter.
        ListView navList = (ListView) activity.findViewById(R.id.navigation_fragment).findViewById(R.id.navList);
        
        ((NavigationListAdapter) navList.getAdapter()).reload();
    }
}
