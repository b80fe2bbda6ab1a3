/*
 * Default network error handler for every BaseActivity; closing the dialog becomes goBack, which
 * acts like the Back key.
 */
package com.zenvelin.inpractice.activities;

/**
 * Closing the network error dialog leaves the screen whose content could not be loaded.
 */
class BackPressOnErrorDismissed implements BaseActivity.NetworkErrorHandler
{
    final BaseActivity activity;
    
    BackPressOnErrorDismissed(BaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onErrorDismissed()
    {
        activity.goBack();
    }
}
