/*
 * Dialog button that clears the stored login and closes the home screen, so the next launch starts
 * logged out.
 */
package com.zenvelin.inpractice.activities;

import android.content.DialogInterface;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.requests.LoginRequest;

/**
 * Same as the login screen's outdated dialog: no session is kept by an outdated app.
 */
class OutdatedExitClickListener implements DialogInterface.OnClickListener
{
    final HomeActivity activity;
    
    OutdatedExitClickListener(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The cast picks the LoginResponseObject overload of saveLogin for the null argument.
        ContentManager.saveLogin(activity, (LoginRequest.LoginResponseObject) null);
        activity.finish();
    }
}
