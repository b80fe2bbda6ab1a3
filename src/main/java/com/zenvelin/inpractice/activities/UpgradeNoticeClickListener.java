/*
 * The choice between the two paths is made at click time from ContentManager's current EULA URL.
 * The page opens with the same three false flags as StartupReceiver's EULA branch.
 */
package com.zenvelin.inpractice.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;

/**
 * Same as the login screen's upgrade dialog: the EULA is shown when there is one, otherwise
 * startup resumes at PopupStep.
 */
class UpgradeNoticeClickListener implements DialogInterface.OnClickListener
{
    final HomeActivity activity;
    
    UpgradeNoticeClickListener(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (ContentManager.getEulaUrl() != null)
        {
            activity.openWebPage(ContentManager.getEulaUrl(), false, false, false);
        }
        else
        {
            Intent intent = new Intent(activity, StartupManager.class);
            // The step goes in as an extra, so the service receives the step to start from.
            intent.putExtra("inpractice.StartupManager.STARTING_STEP", StartupManager.StartupSteps.PopupStep);
            activity.startService(intent);
        }
    }
}
