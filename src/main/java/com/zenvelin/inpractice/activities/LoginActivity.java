/*
 * Shows the login layout after BaseActivity's initialization and offers three pages that open over
 * the login form: About, an in-app browser with an optional redirect URL, and a content item. All
 * three go through push, which adds the fragment with a slide animation and a back stack entry
 * named after its class, so Back pops them one at a time.
 */
package com.zenvelin.inpractice.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.BaseFragment;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.ContentFragment;

/**
 * Hosts LoginFragment. About, its content items and the in-app browser are stacked over it in
 * loginFrame, so Back returns to the login form.
 */
public class LoginActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super runs AppUtils.initialize, so this call must stay before setContentView, whose
        // fragments read AppUtils.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_activity);
    }
    
    public void showAbout()
    {
        push(new AboutFragment());
    }
    
    public void showBrowser(String url, String redirectUrl)
    {
        BrowserFragment fragment = new BrowserFragment();
        // The capacity of 2 matches the two extras put below.
        Bundle args = new Bundle(2);
        args.putString("inpractice.String.EXTRA_URL", url);
        // A null redirect URL leaves the fragment on ContentManager's default.
        args.putString("inpractice.String.EXTRA_OVERRIDE_REDIRECT_URL", redirectUrl);
        fragment.setArguments(args);
        push(fragment);
    }
    
    @Override
    public void showContent(String guid, String shareUrl, boolean isImage)
    {
        ContentFragment fragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("inpractice.String.GUID", guid);
        bundle.putBoolean("inpractice.Boolean.ENABLE_IMAGE_HACK", isImage);
        // As in HomeActivity.showContent(guid, shareUrl, isImage): not TOC content.
        bundle.putBoolean("inpractice.Boolean.IS_CONTENT", false);
        fragment.setArguments(bundle);
        push(fragment);
    }
    
    /**
     * Stacks the fragment over the login form in loginFrame, on the back stack.
     */
    private void push(BaseFragment fragment)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Enter and pop-enter slide in from the right; exit and pop-exit slide back out to the
        // right.
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        // The fragment is added rather than swapped in, so the login form stays underneath; the
        // class-name tag is the one BaseActivity.findFragment looks up.
        transaction.add(R.id.loginFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
    }
    
    @Override
    public void onBackPressed()
    {
        // Set before the pop, as in HomeActivity, so a EULA browser being left by Back (or by
        // goBack after the redirect) runs its exit logic.
        BrowserFragment.pageOpened = true;
        
        super.onBackPressed();
    }
}
