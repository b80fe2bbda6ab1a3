/*
 * Maps each broadcast action to one reaction on the home screen: a failure notice, an outdated-app
 * dialog that ends the session, the EULA page, an upgrade notice, a list of removed titles, or a
 * refresh of the action buttons after a successful sync. Actions not listed here are ignored.
 * Every branch works on the stored HomeActivity rather than on the context passed in.
 */
package com.zenvelin.inpractice.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * HomeActivity's counterpart of LoginReceiver: handles the startup and table-of-contents broadcasts
 * while the activity is in the foreground.
 */
class StartupReceiver extends BroadcastReceiver
{
    final HomeActivity activity;
    
    StartupReceiver(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches no branch, because each test calls equals on the constant.
        String action = intent.getAction();
        
        // Startup and TOC failures share one message, and the two success actions further down
        // share one branch in the same way.
        if ("inpractice.StartupManager.ACTION_FAILURE".equals(action) || "inpractice.ContentManager.ACTION_TOC_FAILURE".equals(action))
        {
            // The cached content stays usable, so the user is only told that the update failed.
            DialogHelper.showDialog(activity, activity.getString(R.string.network_error), activity.getString(R.string.network_error_updating_content), activity.getString(R.string.ok));
        }
        else if ("inpractice.StartupManager.ACTION_APP_OUTDATED".equals(action))
        {
            // The app cannot continue. OK clears the login and finishes the screen.
            DialogHelper.showDialogWithButton(activity, null, activity.getString(R.string.application_old_version), activity.getString(R.string.ok), new OutdatedExitClickListener(activity));
        }
        else if ("inpractice.StartupManager.ACTION_SHOW_EULA".equals(action))
        {
            // Leaving the page through the redirect restarts the startup service. Back closes
            // the activity.
            activity.openWebPage(ContentManager.getEulaUrl(), false, false, false);
        }
        else if ("inpractice.StartupManager.ACTION_SHOW_UPGRADE".equals(action))
        {
            // The message text comes from ContentManager; pressing OK hands over to
            // UpgradeNoticeClickListener, which opens the EULA or resumes startup.
            DialogHelper.showDialogWithButton(activity, "", ContentManager.getInpBySpecialtyMessage(), activity.getString(R.string.ok), new UpgradeNoticeClickListener(activity));
        }
        else if ("inpractice.String.ACTION_LOST_TOC".equals(action))
        {
            // The extra holds the removed titles joined with ", ".
            DialogHelper.showDialog(activity, null, String.format(activity.getString(R.string.lost_tocs_message), intent.getStringExtra("inpractice.String.EXTRA_LOST_TOCS")), activity.getString(R.string.ok));
        }
        else if ("inpractice.StartupManager.ACTION_SUCCESS".equals(action) || "inpractice.ContentManager.ACTION_TOC_SUCCESS".equals(action))
        {
            // The sync may have replaced the bookmarks, so the action buttons are redrawn from
            // the values they already hold, as NavigationFragment does after a bookmark tap.
            View navigation = activity.findViewById(R.id.navigation_fragment);
            // The accreditation id is read back from the header's CME text, and the bookmark and
            // share values come from the tags on their navigation images.
            String accreditationId = ((TextView) activity.findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).findViewById(R.id.cmeText)).getText().toString();
            
            // Casting the tags assumes they hold strings or null.
            activity.updateActionButtons(accreditationId, (String) navigation.findViewById(R.id.bookmarkImage).getTag(), (String) navigation.findViewById(R.id.shareImage).getTag());
        }
    }
}
