/*
 * Runs the startup work for the splash fragment: it loads bookmarks, content caches and player
 * piano sessions through the application context and sets the image loader's cache directory.
 * Then, if no init redirect URL is set, it enqueues an InitializeRequest whose callback holds this
 * runnable; otherwise it waits 1.5 seconds and asks the fragment to verify the application.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;

import com.zenvelin.inpractice.data.Bookmarks;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.requests.InitializeRequest;

class InitializeRunnable implements Runnable {
	final SplashFragment fragment;
	InitializeRunnable(SplashFragment sFragment) {
		fragment = sFragment;
	}
	
	@Override
	public void run() {
		
		Activity activity = fragment.getActivity();
		// Returns before loading anything when getActivity() is null.
		if (activity == null)
			return;
		
		Bookmarks.loadBookmarks(activity.getApplicationContext());
		ContentManager.initCaches(activity.getApplicationContext());
		PlayerPianoManager.loadSessions(activity.getApplicationContext());
		ImageLoader.setCacheDir(activity.getCacheDir());
		
		// Only a null redirect URL sends the network request.
		if (ContentManager.getInitRedirectUrl() == null) {
			RequestManager.getInstance().enqueue(new InitializeRequest(new InitializeCallback(this)));
		} else {
			// Blocks the calling thread, and an interruption is ignored.
			try { Thread.sleep(1500); } catch (Exception e) {}
			
			fragment.verifyApplication();
		}
	}
}
