package com.zenvelin.inpractice.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.fragments.SettingsFragment;

/**
 * Keeps the header loader, shown by the settings download tasks, in step with ContentManager's
 * batch queue, and reports failed downloads.
 */
class ContentReceiver extends BroadcastReceiver
{
    final HomeActivity activity;
    
    ContentReceiver(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean overrideVisible = intent.getBooleanExtra("inPractice.Boolean.OVERRIDE_VISIBLE", false);
        
        // While SettingsFragment is showing, its BatchResultReceiver handles the broadcast and
        // sends it again marked OVERRIDE_VISIBLE; only that copy is handled here.
        if (SettingsFragment.isVisible && !overrideVisible)
        {
            return;
        }
        
        // Failures and cancels carry no pending batch, so they hide the loader too.
        View loadingLayout = activity.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout);
        
        if (intent.getBooleanExtra("inpractice.boolean.EXTRA_HAS_PENDING_BATCH", false))
        {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            loadingLayout.setVisibility(View.GONE);
        }
        
        // A marked copy was already reported by the settings screen.
        if ("inpractice.ContentManager.ACTION_BATCH_FAILURE".equals(intent.getAction()) && !overrideVisible)
        {
            DialogHelper.showDialog(activity, activity.getString(R.string.error_download_title), activity.getString(R.string.error_download_body), activity.getString(R.string.ok));
        }
    }
}
