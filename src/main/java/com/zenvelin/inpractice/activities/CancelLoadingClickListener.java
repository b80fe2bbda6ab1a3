/*
 * Turns a confirmation tap into a cancel request to the content service; neither the dialog nor
 * the pressed button is looked at.
 */
package com.zenvelin.inpractice.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.data.ContentManager;

/**
 * "Yes" of the cancel-loading dialog. ContentManager drops its queued batches and answers with
 * ACTION_BATCH_CANCELED, on which ContentReceiver hides the header loader.
 */
class CancelLoadingClickListener implements DialogInterface.OnClickListener
{
    final HomeActivity activity;
    
    CancelLoadingClickListener(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(activity, ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_CANCEL_BATCH_CONTENT");
        // startService delivers the intent to a service that is already running, so batches
        // already in progress receive the cancel.
        activity.startService(intent);
    }
}
