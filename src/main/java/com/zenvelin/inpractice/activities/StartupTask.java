/*
 * Runs the startup loads on a background thread: bookmarks, sessions, the image cache directory
 * and, when needed, the content caches. It returns nothing and has no onPostExecute, so the
 * activity is not told when loading ends.
 */
package com.zenvelin.inpractice.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvelin.inpractice.data.Bookmarks;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.zenvelin.inpractice.data.PlayerPianoManager;

/**
 * Does the local loads of the splash screen's InitializeRunnable, for a HomeActivity that is
 * recreated in a new process without the splash screen.
 */
class StartupTask extends AsyncTask<Object, Object, Object>
{
    final HomeActivity activity;
    
    StartupTask(HomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected Object doInBackground(Object... params)
    {
        // The loads use the application context, so they are not tied to this activity instance.
        Context context = activity.getApplicationContext();
        
        // These two load only when not loaded yet.
        Bookmarks.loadBookmarks(context);
        PlayerPianoManager.loadSessions(context);
        // Each run sets the directory again; getCacheDir gives the same app-wide directory for any
        // activity.
        ImageLoader.setCacheDir(activity.getCacheDir());
        
        // The caches are read from disk only when no login is in memory, i.e. when neither the
        // splash screen nor the login screen ran in this process. Reading them again otherwise
        // could race the background saves of a login that just finished.
        if (ContentManager.getMcId() == null)
        {
            ContentManager.initCaches(context);
        }
        
        return null;
    }
}
