/*
 * Gives each screen a shared creation order, a network error handler and lookups of fragments by
 * tag. AppUtils is initialized on every creation before the framework restores fragments. The
 * default handler sends the user back when an error dialog closes. Subclasses decide how content
 * items are shown.
 */
package com.zenvelin.inpractice.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.fragments.BaseFragment;

/**
 * Base of the screens that host BaseFragments and show the network error dialog.
 */
public abstract class BaseActivity extends FragmentActivity
{
    /**
     * Told when the user closes the dialog from DialogHelper.showNetworkErrorDialog.
     */
    public interface NetworkErrorHandler
    {
        void onErrorDismissed();
    }
    
    /**
     * There is no setter, so every screen uses this back-press handler, bound to the screen
     * itself.
     */
    private NetworkErrorHandler networkErrorHandler = new BackPressOnErrorDismissed(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, which may already restore fragments that read AppUtils.
        AppUtils.initialize(this);
        
        super.onCreate(savedInstanceState);
    }
    
    public NetworkErrorHandler getNetworkErrorHandler()
    {
        return networkErrorHandler;
    }
    
    /**
     * Each host decides where a content item opens; guid names the item and isImage is passed on
     * as the fragment's image flag.
     */
    public abstract void showContent(String guid, String shareUrl, boolean isImage);
    
    /**
     * Returns null when no fragment has the tag.
     */
    public BaseFragment getTaggedFragment(String tag)
    {
        // The cast assumes that any fragment found under the tag is a BaseFragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }
    
    public Fragment findFragment(Class<? extends Fragment> type)
    {
        // Fragments are tagged with BaseFragment.getClassName(), which is "" + getClass().toString().
        return getSupportFragmentManager().findFragmentByTag("" + type.toString());
    }
    
    /**
     * Leaves the current screen the way the Back key does, so subclasses' onBackPressed runs too.
     */
    public void goBack()
    {
        onBackPressed();
    }
}
