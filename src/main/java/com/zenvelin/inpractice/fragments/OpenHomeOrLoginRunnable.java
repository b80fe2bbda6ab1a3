/*
 * Leaves the splash screen for HomeActivity when openHome is true, and for LoginActivity
 * otherwise.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Intent;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;

class OpenHomeOrLoginRunnable implements Runnable{
    final SplashFragment fragment;
    final boolean openHome;

    OpenHomeOrLoginRunnable(SplashFragment fragment, boolean openHome) {
        this.fragment = fragment;
        this.openHome = openHome;
    }
    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            if (openHome)
                activity.startActivity(new Intent(activity, HomeActivity.class));
            else
                activity.startActivity(new Intent(activity, LoginActivity.class));
            // Finishing after starting the next activity removes the splash from the back stack.
            // Nothing happens if the fragment is already detached.
            activity.finish();
        }
    }
}
