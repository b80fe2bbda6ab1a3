/*
 * Launch screen that initializes AppUtils and then inflates a layout whose fragment decides where
 * the app goes next. It extends FragmentActivity directly rather than BaseActivity, so it has no
 * network error handler.
 */
package com.zenvelin.inpractice.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;

/**
 * Launcher. Its layout holds SplashFragment, which loads the caches and opens Home or Login.
 */
public class SplashActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // SplashFragment's thread reads AppUtils' values, so they are set before the fragment is
        // created.
        AppUtils.initialize(this);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash_activity);
    }
}
