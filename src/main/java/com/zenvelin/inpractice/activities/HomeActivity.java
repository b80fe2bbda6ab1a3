package com.zenvelin.inpractice.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.Bookmarks;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.data.adapters.AutoCorrectAdapter;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.BaseFragment;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.CalculatorsFragment;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.DrugReferenceFragment;
import com.zenvelin.inpractice.fragments.GraphicFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.GuidelineListFragment;
import com.zenvelin.inpractice.fragments.HomeFragment;
import com.zenvelin.inpractice.fragments.MyCmeFragment;
import com.zenvelin.inpractice.fragments.MyContentFragment;
import com.zenvelin.inpractice.fragments.NavigationFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.SearchFragment;
import com.zenvelin.inpractice.fragments.SettingsFragment;
import com.zenvelin.inpractice.fragments.SpecialtyListFragment;
import com.zenvelin.inpractice.fragments.SwipeEnabledFragment;
import com.zenvelin.inpractice.fragments.WhatsNewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, autocomplete item-click and editor-action listeners itself, so the header
 * controls and the search box all route back into onClick, onItemClick and onEditorAction in this
 * class.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
    /**
     * Registered in onResume and unregistered in onPause, so StartupManager actions reach it only
     * while the activity is in the foreground.
     */
    BroadcastReceiver startupReceiver = new StartupReceiver(this);
    
    /**
     * Registered in onCreate with the ContentManager batch filter and unregistered in onDestroy,
     * so batch broadcasts still arrive while the activity is paused.
     */
    private BroadcastReceiver contentReceiver = new ContentReceiver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.home_activity);
        
        registerReceiver(contentReceiver, ContentManager.buildBatchFilter());
                
        // A null bundle means a fresh launch, so the home fragment is installed. On recreation the
        // FragmentManager restores its own back stack, so only the header and action buttons are
        // rebuilt from the top entry.
        if (savedInstanceState == null)
        {
            refreshHeader();
            
            showHome();
        }
        else
        {
            restoreHeader();
        }
        
        // Sits outside the savedInstanceState check, so the preference is written on every
        // creation, including recreation after rotation.
        AppUtils.setBooleanPreference(this, "HAS_LOGGED_IN", true);
                
        findViewById(R.id.searchLayout).setOnClickListener(this);
        findViewById(R.id.logoImage).setOnClickListener(this);
        findViewById(R.id.searchGraphicLayout).setOnClickListener(this);
        
        // menuImage, loadingLayout and cmeLayout are looked up inside headerLayout because
        // navigation_fragment also contains a menuImage (see updateNavigationLayout), and a plain
        // findViewById could return the wrong one.
        findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setOnClickListener(this);
        findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout).setOnClickListener(this);
        findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).setOnClickListener(this);
        
        // start this up immediately; the broadcast receiver will be registered in onResume
        new StartupTask(this).execute(null, null);
        
        // The search box both submits on Enter (editor action) and submits when a suggestion is
        // picked (item click), so it gets both listeners; its suggestion adapter is attached
        // later, in showSearch.
        AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.headerLayout).findViewById(R.id.searchEdit);
        textView.setOnEditorActionListener(this);
        textView.setOnItemClickListener(this);
    }
    
    /**
     * Each resume registers the receiver before starting the StartupManager service, so broadcasts
     * the service sends from this start have a receiver waiting.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        registerReceiver(startupReceiver, StartupManager.buildActionFilter());
        
        startService(new Intent(this, StartupManager.class));
    }
    
    @Override
    protected void onPause()
    {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // any exception is swallowed so pausing never fails on it.
        try
        {
            unregisterReceiver(startupReceiver);
        }
        catch (Exception e) {}
        
        super.onPause();
    }
    
    /**
     * Adds nothing to the saved state; recreation relies on the fragment back stack and on
     * restoreHeader in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
    }
    
    @Override
    public void onDestroy()
    {
        // Same guard as in onPause, for the receiver registered in onCreate.
        try
        {
            unregisterReceiver(contentReceiver);
        }
        catch (Exception e) {}
        
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v)
    {
        // Dispatches on view id; any id not listed falls through and does nothing.
        switch (v.getId())
        {
            case R.id.menuImage:
                
                
                toggleDrawer();
                
                break;
                
            // The search icon does two jobs: when the search field is already showing it submits
            // the current text, otherwise it opens the search UI.
            case R.id.searchGraphicLayout:
                
                if (findViewById(R.id.searchEdit).getVisibility() == View.VISIBLE)
                {
                    submitSearch();
                }
                else
                {
                    showSearch();                    
                }

                break;
                
            // Tapping the logo only leaves search mode; it does not navigate anywhere.
            case R.id.logoImage:
                
                hideSearch();
                
                break;
                
            // The CME or CE choice is read back from the label, which updateActionButtons set to
            // the accreditation id. The guid used as the AppUtils.loadObject key is taken from the
            // tag on cmeText's parent, which relies on that parent being the cmeLayout that
            // updateActionButtons tags.
            case R.id.cmeLayout:
                
                TextView textView = (TextView) v.findViewById(R.id.cmeText);
                
                ContentItem item = (ContentItem) AppUtils.loadObject(this, (String) ((View) textView.getParent()).getTag());
                
                // Example: a label of "ce" or "CE" opens the test URL under the R.string.ce title;
                // any other accreditation id, such as "CME", opens the evaluation URL under the
                // R.string.cme title.
                if (textView.getText().toString().equalsIgnoreCase("CE"))
                {
                    openWebView(ContentManager.getTestUrl(item.AccreditationId), getString(R.string.ce));
                }
                else
                {
                    openWebView(ContentManager.getPocEvaluationUrl(item.AccreditationId), getString(R.string.cme));
                }
                
                break;
                
            // Asks before cancelling: CancelLoadingClickListener is attached only to the Yes
            // button, and a null listener is passed for No.
            case R.id.loadingLayout:
                
                DialogHelper.showDialogWithTwoButtons(HomeActivity.this, getString(R.string.cancel_loading_title), getString(R.string.cancel_loading_message), getString(R.string.yes), new CancelLoadingClickListener(this), getString(R.string.no), null);

                break;
                
            // Unlike searchGraphicLayout, tapping this area only opens search and never submits.
            case R.id.searchLayout:
                
                showSearch();
                
                break;
        }
    }

    /**
     * Submits whatever is in the box. Blank text skips the results screen, but the drop-down, the
     * keyboard and the search UI are closed in every case.
     */
    private void submitSearch()
    {
        AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.headerLayout).findViewById(R.id.searchEdit);
        
        textView.dismissDropDown();
        
        String searchTerm = textView.getEditableText().toString();
        
        // Example: "   " trims to length 0, so no search runs; " heart " passes the check and is
        // handed to showSearchResults untrimmed.
        if (searchTerm.trim().length() != 0)
        {
            showSearchResults(searchTerm);
        }

        // close the soft keyboard
        ((InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        
        hideSearch();
    }
    
    /**
     * Search needs the network: when AppUtils reports none, an error dialog is shown and the
     * header is left as it was.
     */
    public void showSearch()
    {
        if (!AppUtils.isNetworkAvailable(HomeActivity.this))
        {
            DialogHelper.showDialog(HomeActivity.this, null, getString(R.string.error_search_body), getString(R.string.ok));

            return;
        }

        // Switches the header into search mode. INVISIBLE keeps the icon's space, the CME button
        // is removed, and the title is swapped for the edit box.
        findViewById(R.id.searchImage).setVisibility(View.INVISIBLE);
        findViewById(R.id.searchText).setVisibility(View.VISIBLE);
        findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).setVisibility(View.GONE);

        View titleText = findViewById(R.id.headerTitleText);
        AutoCompleteTextView searchEdit = (AutoCompleteTextView) findViewById(R.id.searchEdit);
        // A new AutoCorrectAdapter instance replaces any previous one every time search opens.
        searchEdit.setAdapter(new AutoCorrectAdapter(HomeActivity.this, R.layout.auto_complete_item));
        
        titleText.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);

        // showSoftInput acts on the view that has focus, so the field must take focus before the
        // keyboard is requested.
        searchEdit.requestFocus();
        
        // show the soft keyboard
        ((InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
    }
    
    /**
     * Reverses showSearch. updateActionButtons also calls it on every content change, so it has to
     * work as well when search is not open.
     */
    private void hideSearch()
    {
        findViewById(R.id.searchImage).setVisibility(View.VISIBLE);
        findViewById(R.id.searchText).setVisibility(View.INVISIBLE);

        View titleText = findViewById(R.id.headerTitleText);
        View searchEdit = findViewById(R.id.searchEdit);
        
        // Tablets keep the field INVISIBLE so the header keeps its size; phones use GONE so the
        // title can take the freed space.
        if (getResources().getBoolean(R.bool.isTablet))
        {
            searchEdit.setVisibility(View.INVISIBLE);
        }
        else
        {
            searchEdit.setVisibility(View.GONE);
        }

        titleText.setVisibility(View.VISIBLE);

        // Focus moves to the title first, taking it off the edit box before the keyboard is
        // hidden.
        titleText.requestFocus();
        
        ((InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        
        View cmeLayout = findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout);
        
        TextView cmeText = (TextView) cmeLayout.findViewById(R.id.cmeText);
        
        // The CME button comes back only if the label is non-empty and cmeLayout has a guid tag,
        // which is true only when updateActionButtons last saw a non-empty accreditation id and
        // guid. For example, after a page with no accreditation id the label is "" and the button
        // stays hidden.
        if (cmeText.getText().length() > 0 && cmeLayout.getTag() != null)
        {
            cmeLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Changes nothing on phones, where drawerLayout exists. On tablets, isNested true collapses
     * the split view to the TOC at navigation width and shows both menu buttons so navigation can
     * be reopened. False shows navigation beside a full-width TOC and hides both menu buttons.
     */
    public void updateNavigationLayout(boolean isNested)
    {
        View drawerLayout = findViewById(R.id.drawerLayout);
        
        if (drawerLayout == null)
        {
            // tablet left-right layout
            
            if (isNested)
            {
                findViewById(R.id.navigation_fragment).setVisibility(View.GONE);
                findViewById(R.id.tocFrame).setVisibility(View.VISIBLE);
                findViewById(R.id.tocFrame).getLayoutParams().width = (int) getResources().getDimension(R.dimen.navigation_width);
                
                findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.VISIBLE);
                findViewById(R.id.navigation_fragment).findViewById(R.id.menuImage).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.tocFrame).setVisibility(View.VISIBLE);
                findViewById(R.id.navigation_fragment).setVisibility(View.VISIBLE);
                // MATCH_PARENT undoes the fixed navigation width set in the nested branch.
                findViewById(R.id.tocFrame).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                
                findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
                findViewById(R.id.navigation_fragment).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * On phones it only closes the drawer and leaves the title as it is. On tablets it sets the
     * title and layout from the fragment on top of the back stack, and falls back to the app name
     * with the un-nested layout when the stack is empty or the top tag resolves to no fragment.
     */
    public void refreshHeader()
    {
        View drawerLayout = findViewById(R.id.drawerLayout);
        
        if (drawerLayout != null)
        {
            ((DrawerLayout) drawerLayout).closeDrawer(findViewById(R.id.navigation_fragment));
        }
        else
        {
            // Both menu buttons are hidden first; updateNavigationLayout(true) below shows them
            // again for nested fragments.
            findViewById(R.id.navigation_fragment).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
            findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
            
            FragmentManager fragmentManager = getSupportFragmentManager();
            
            int stackCount = fragmentManager.getBackStackEntryCount();
            
            if (stackCount == 0)
            {
                ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));
            
                updateNavigationLayout(false);
            }
            else
            {
                // Entry names come from the addToBackStack calls, which use each fragment's class
                // name, the same string used as its tag, so the top entry's name finds the top
                // fragment.
                BaseFragment fragment = getTaggedFragment(fragmentManager.getBackStackEntryAt(stackCount - 1).getName());
                
                if (fragment != null)
                {
                    ((TextView) findViewById(R.id.headerTitleText)).setText(fragment.getTitle(this));
                
                    updateNavigationLayout(fragment.isTitleVisible());
                }
                else
                {
                    ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));
                
                    updateNavigationLayout(false);
                }
            }
        }
    }
    
     /**
      * Always false on tablets, which have no DrawerLayout.
      */
     public boolean isDrawerOpen()
     {
         View drawerLayout = findViewById(R.id.drawerLayout);
         
         return (drawerLayout != null && ((DrawerLayout) drawerLayout).isDrawerOpen(findViewById(R.id.navigation_fragment)));
     }
     
    /**
     * Opens navigation and never closes it. On phones it opens the drawer; on tablets it hides the
     * TOC and shows navigation. Closing on phones happens through refreshHeader, for example on
     * back.
     */
    public void toggleDrawer()
    {
        // close the soft keyboard
        ((InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEdit).getWindowToken(), 0);
        
        View drawerLayout = findViewById(R.id.drawerLayout);
        
        if (drawerLayout != null)
        {
            ((DrawerLayout) drawerLayout).openDrawer(findViewById(R.id.navigation_fragment));
        }
        else
        {
            // tablet version
            
            findViewById(R.id.tocFrame).setVisibility(View.GONE);
            findViewById(R.id.navigation_fragment).setVisibility(View.VISIBLE);
            
            // Only the header's menu button is hidden; the menuImage inside navigation keeps
            // whatever visibility updateNavigationLayout last gave it.
            findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Brings the navigation pane's bookmark and share buttons and the header's CME/CE button in
     * line with the content now shown. The guid and the path are stored as view tags; onClick
     * reads the guid back from cmeLayout.
     */
    public void updateActionButtons(String accreditationId, String guid, String path)
    {
        ImageView bookmarkImage = (ImageView) findViewById(R.id.navigation_fragment).findViewById(R.id.bookmarkImage);
        ImageView shareImage = (ImageView) findViewById(R.id.navigation_fragment).findViewById(R.id.shareImage);
        
        bookmarkImage.setTag(guid);
        shareImage.setTag(path);
        
        // With no guid the bookmark button is hidden, unless NavigationFragment reports that the
        // tutorial should show; in that case its visibility is left as it was.
        if (guid == null)
        {
            if (!NavigationFragment.shouldShowTutorial(this))
            {
                bookmarkImage.setVisibility(View.GONE);
            }
        }
        else 
        {
            bookmarkImage.setVisibility(View.VISIBLE);
            
            // The star is filled when Bookmarks holds this guid and empty otherwise.
            if (Bookmarks.isBookmarked(guid))
            {
                bookmarkImage.setImageResource(R.drawable.star);
            }
            else
            {
                bookmarkImage.setImageResource(R.drawable.star_empty);
            }
        }
        

        if (path == null)
        {
            shareImage.setVisibility(View.GONE);
        }
        else
        {
            shareImage.setVisibility(View.VISIBLE);
        }
        
        // hide the search UI
        hideSearch();

        // updated CME and CE
        View cmeLayout = findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout);
        // The tag is replaced even when the button ends up hidden, so a null guid clears it and
        // hideSearch will then keep the button hidden.
        cmeLayout.setTag(guid);
        
        // do not show the cme button unless there is an accreditation id and a guid!
        if (accreditationId != null && guid != null && accreditationId.length() != 0 && guid.length() != 0)
        {
            hideSearch();
            
            // Example: accreditationId "CE" with guid "g1" shows the button labelled CE; an
            // accreditationId of "" or null hides it and blanks the label.
            cmeLayout.setVisibility(View.VISIBLE);
            
            ((TextView) cmeLayout.findViewById(R.id.cmeText)).setText(accreditationId);
        }
        else
        {
            cmeLayout.setVisibility(View.GONE);
            ((TextView) cmeLayout.findViewById(R.id.cmeText)).setText("");
        }
    }

// ~~~~~ Store History Items ~~~~~ 
    
    public void storeContent(String pageId, String title, String shareUrl, boolean isDrug)
    {
        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise, so this method can be called from either thread.
        ContentManager.addHistory(this, pageId, title, shareUrl, isDrug);
        
        runOnUiThread(new HistoryUpdateRunnable(this));
    }
    
    /**
     * Pops the whole back stack and replaces tocFrame with a HomeFragment without adding a
     * back-stack entry, so home is the base state that the other screens stack above.
     */
    public void showHome()
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        HomeFragment fragment = new HomeFragment();
        transaction.replace(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Clears the stack first, so settings sits directly above the base screen, one back press
     * away.
     */
    public void showSettings()
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        SettingsFragment fragment = new SettingsFragment();
        // The four animations are enter, exit, popEnter and popExit, so the screen slides in from
        // the right when added and back out to the right when popped.
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }

    public void showAbout()
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AboutFragment aboutFragment = new AboutFragment();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, aboutFragment, aboutFragment.getClassName());
        transaction.addToBackStack(aboutFragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(aboutFragment);
    }

    /**
     * Reuses a SearchFragment if it is the last fragment the manager lists: its arguments are
     * updated in place and startSearchAll runs again, so repeated searches do not stack up
     * screens. Otherwise the stack is cleared and a new SearchFragment is pushed with the term.
     */
    public void showSearchResults(String term)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        List<Fragment> currentFragmentList = fragmentManager.getFragments();
        
        // The last entry of getFragments is treated as the current fragment; the list must not be
        // empty here, which holds once showHome has added HomeFragment.
        Fragment currentFragment = currentFragmentList.get(currentFragmentList.size() - 1);

        if (currentFragment != null && currentFragment instanceof SearchFragment)
        {
            // getArguments returns the Bundle given to setArguments, so writing into it changes
            // the fragment's own arguments, including what is saved with it.
            currentFragment.getArguments().putString("inpractice.String.EXTRA_SEARCH_TERM", term);
            
            ((SearchFragment) currentFragment).startSearchAll();
        }
        else
        {
            resetNavigation(true, null, null);
            
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("inpractice.String.EXTRA_SEARCH_TERM", term);
            searchFragment.setArguments(bundle);
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                    R.anim.in_from_right, R.anim.out_to_right);
            transaction.add(R.id.tocFrame, searchFragment, searchFragment.getClassName());
            transaction.addToBackStack(searchFragment.getClassName());
            transaction.commit();
            
            applyFragmentTitle(searchFragment);
        }
    }

    /**
     * Same reuse-or-push logic as showSearchResults, but it picks a result category: segment is
     * stored under EXTRA_DEFAULT_OPTION and passed to showCategory.
     */
    public void showSearchOption(int segment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        List<Fragment> currentFragmentList = fragmentManager.getFragments();
        
        Fragment currentFragment = currentFragmentList.get(currentFragmentList.size() - 1);

        if (currentFragment != null && currentFragment instanceof SearchFragment)
        {
            currentFragment.getArguments().putInt("inpractice.String.EXTRA_DEFAULT_OPTION", segment);
            
            ((SearchFragment) currentFragment).showCategory(segment, true);
        }
        else
        {
            resetNavigation(true, null, null);
            
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle(1);
            // A fresh fragment gets only the category and no search term.
            bundle.putInt("inpractice.String.EXTRA_DEFAULT_OPTION", segment);
            searchFragment.setArguments(bundle);
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                    R.anim.in_from_right, R.anim.out_to_right);
            transaction.add(R.id.tocFrame, searchFragment, searchFragment.getClassName());
            transaction.addToBackStack(searchFragment.getClassName());
            transaction.commit();
            
            applyFragmentTitle(searchFragment);
        }
    }
    
    /**
     * Opens a link as in-app content, never as a PDF.
     */
    public void openLink(String path, boolean gotoExternal)
    {
        openContentPage(path, gotoExternal, false);
    }
    
    /**
     * Unlike the tocFrame screens, this keeps the back stack and replaces whatever is in
     * contentFrame with a SwipeEnabledFragment. It is typed as BrowserFragment and configured
     * through the same URL and flag arguments.
     */
    public void openContentPage(String path, boolean gotoExternal, boolean isPdf)
    {
        resetNavigation(false, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        BrowserFragment fragment = new SwipeEnabledFragment();
        // The Bundle's constructor argument is only a capacity hint; the three entries below still
        // fit.
        Bundle args = new Bundle(1);
        args.putBoolean("inpractice.String.EXTRA_GOTO_EXTERNAL", gotoExternal);
        args.putBoolean("inpractice.String.EXTRA_IS_PDF", isPdf);
        args.putString("inpractice.String.EXTRA_URL", path);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.replace(R.id.contentFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Clears the stack and shows the URL in a MyContentFragment that replaces tocFrame's content
     * instead of adding on top of it.
     */
    public void openUrl(String url)
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        MyContentFragment fragment = new MyContentFragment();
        Bundle args = new Bundle(1);
        args.putString("inpractice.String.EXTRA_URL", url);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.replace(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Shortcut for openWebPage with external navigation and tool handling both off.
     */
    public void openWebContent(String uri, boolean handleBackKey)
    {
        openWebPage(uri, handleBackKey, false, false);
    }
    
    /**
     * Clears the stack, then replaces tocFrame with a BrowserFragment configured by the URL and
     * three boolean flags.
     */
    public void openWebPage(String url, boolean handleBackKey, boolean gotoExternal, boolean handleTools)
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle(1);
        args.putString("inpractice.String.EXTRA_URL", url);
        args.putBoolean("inpractice.String.EXTRA_GOTO_EXTERNAL", gotoExternal);
        args.putBoolean("inpractice.String.EXTRA_HANDLE_TOOLS", handleTools);
        args.putBoolean("inpractice.String.EXTRA_HANDLE_BACK_KEY", handleBackKey);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.replace(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }

    /**
     * Used by the CME/CE button. It keeps the current stack and adds a MyCmeFragment over
     * contentFrame with back-key handling on, passing the title under the package-name key.
     */
    public void openWebView(String url, String title)
    {
        resetNavigation(false, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        MyCmeFragment fragment = new MyCmeFragment();
        Bundle args = new Bundle(2);
        args.putString("inpractice.String.EXTRA_URL", url);
        args.putBoolean("inpractice.String.EXTRA_HANDLE_BACK_KEY", true);
        args.putString("com.zenvelin.inpractice.fragments", title);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        // add rather than replace keeps the content fragment underneath, so popping this entry
        // shows it again.
        transaction.add(R.id.contentFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Clears the stack and adds the guideline list for the given guid in tocFrame.
     */
    public void showGuidelines(String guid)
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        GuidelineListFragment fragment = new GuidelineListFragment();
        Bundle args = new Bundle();
        args.putString("inpractice.String.EXTRA_GUID", guid);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Passing an empty Bundle means getArguments() on the fragment returns a Bundle rather than
     * null.
     */
    public void showSpecialties()
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        SpecialtyListFragment fragment = new SpecialtyListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Uses the same SpecialtyListFragment as showSpecialties; the only difference is the chapter
     * guid stored under inpractice.ChapterContent.GUID.
     */
    public void showChapter(String guid)
    {
        resetNavigation(true, null, null);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        SpecialtyListFragment fragment = new SpecialtyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("inpractice.ChapterContent.GUID", guid);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Clears the stack and adds the calculators list in tocFrame.
     */
    public void showCalculators()
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        CalculatorsFragment fragment = new CalculatorsFragment();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Keeps the stack and adds the list over contentFrame. The ArrayList is stored with
     * putSerializable, so its elements must be serializable too when the Bundle is saved.
     */
    public void showWhatsNew(ArrayList<WhatsNewObject> whatsNewArray)
    {
        resetNavigation(false, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        WhatsNewFragment fragment = new WhatsNewFragment();
        Bundle args = new Bundle();
        args.putSerializable("inpractice.WhatsNewObjectArray.CONTENT_ARRAY", whatsNewArray);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.contentFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Clears the stack and adds the drug reference list in tocFrame.
     */
    public void showDrugReference()
    {
        resetNavigation(true, null, null);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DrugReferenceFragment drugReference = new DrugReferenceFragment();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.tocFrame, drugReference, drugReference.getClassName());
        transaction.addToBackStack(drugReference.getClassName());
        transaction.commit();
        
        applyFragmentTitle(drugReference);
    }
    
    /**
     * Keeps the stack, points the bookmark and share buttons at this drug's guid and share URL,
     * then replaces contentFrame with a DrugFragment.
     */
    public void showDrug(String guid, String shareUrl)
    {
        resetNavigation(false, guid, shareUrl);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        DrugFragment drugFragment = new DrugFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString("inpractice.String.GUID", guid);
        drugFragment.setArguments(bundle);
        
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.replace(R.id.contentFrame, drugFragment, drugFragment.getClassName());
        transaction.addToBackStack(drugFragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(drugFragment);
    }
    
    /**
     * Delegates with updateToc false.
     */
    @Override
    public void showContent(String guid, String shareUrl, boolean isImage)
    {
        showContent(guid, shareUrl, isImage, false);
    }
    
    /**
     * A null guid is ignored. If the last listed fragment is a ContentFragment, it is reloaded in
     * place with the new guid instead of stacking another screen.
     */
    public void showContent(String guid, String shareUrl, boolean isImage, boolean updateToc)
    {
        if (guid == null)
        {
            return;
        }
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        List<Fragment> currentFragmentList = fragmentManager.getFragments();
        
        Fragment currentFragment = currentFragmentList.get(currentFragmentList.size() - 1);

        if (currentFragment != null && currentFragment instanceof ContentFragment)
        {
            // Only the buttons are refreshed here, with no change to the header or the stack,
            // because the same screen stays on top.
            updateActionButtons(null, guid, shareUrl);
            
            currentFragment.getArguments().putString("inpractice.String.GUID", guid);
            currentFragment.getArguments().putBoolean("inpractice.Boolean.IS_CONTENT", updateToc);
            
            ((ContentFragment) currentFragment).loadContent(null);
        }
        else
        {
            // updateToc decides whether the guid reaches updateActionButtons. With false, the guid
            // passed is null, so the bookmark button is hidden while the share path is still set.
            if (updateToc)
            {
                resetNavigation(false, guid, shareUrl);
            }
            else
            {
                resetNavigation(false, null, shareUrl);                
            }
            
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ContentFragment fragment = new ContentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("inpractice.String.GUID", guid);
            bundle.putBoolean("inpractice.Boolean.ENABLE_IMAGE_HACK", isImage);
            bundle.putBoolean("inpractice.Boolean.IS_CONTENT", updateToc);
            fragment.setArguments(bundle);
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                    R.anim.in_from_right, R.anim.out_to_right);
            transaction.replace(R.id.contentFrame, fragment, fragment.getClassName());
            transaction.addToBackStack(fragment.getClassName());
            transaction.commit();
            
            applyFragmentTitle(fragment);
        }
    }
    
    /**
     * Adds the graphic over contentFrame instead of replacing, so the page beneath survives and
     * shows again on back.
     */
    public void showGraphic(String guid, String shareUrl)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        resetNavigation(false, guid, shareUrl);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        
        GraphicFragment fragment = new GraphicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("inpractice.String.GUID", guid);
        fragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.contentFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyFragmentTitle(fragment);
    }
    
    /**
     * Pops one entry at a time until none are left. popBackStackImmediate runs each pop at once,
     * so the count drops on every pass; for example, a stack of two entries is empty after two
     * passes.
     */
    public void clearBackStack()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        while (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStackImmediate();
        }
    }

    public void showPage(String guid, String shareUrl, boolean clearStack)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
                
        Fragment currentFragment = findFragment(PageFragment.class);
        
        // An existing PageFragment is refreshed in place unless clearStack is set or isRemoving() holds on
        // it. Either of those pushes a fresh PageFragment instead.
        if (currentFragment != null && !currentFragment.isRemoving() && !clearStack)
        {
            updateActionButtons(null, guid, shareUrl);
            
            // The guid is written into the live arguments Bundle before refreshContent, so the
            // fragment's arguments match the page now shown.
            currentFragment.getArguments().putSerializable("inpractice.String.EXTRA_PAGE_GUID", guid);
            
            ((PageFragment) currentFragment).refreshContent(null);
        }
        else
        {
            resetNavigation(false, guid, shareUrl);

            PageFragment fragment = new PageFragment();
            
            Bundle bundle = new Bundle();
            
            bundle.putSerializable("inpractice.String.EXTRA_PAGE_GUID", guid);
            
            fragment.setArguments(bundle);
            
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                    R.anim.in_from_right, R.anim.out_to_right);
            transaction.add(R.id.contentFrame, fragment, fragment.getClassName());
            transaction.addToBackStack(fragment.getClassName());
            transaction.commit();
            
            applyTitle(fragment, guid);
        }
    }
    
    /**
     * Always pushes a new PageFragment and keeps the stack. Unlike showPage it passes a null guid
     * and path, so the bookmark and share buttons are not pointed at this page.
     */
    public void showPageDirect(String guid)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
                
        resetNavigation(false, null, null);
        
        PageFragment fragment = new PageFragment();
        
        Bundle bundle = new Bundle();
        
        bundle.putSerializable("inpractice.String.EXTRA_PAGE_GUID", guid);
        
        fragment.setArguments(bundle);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.add(R.id.contentFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        applyTitle(fragment, guid);
    }
    
    /**
     * The transaction is committed before resetNavigation. commit is asynchronous, so the
     * refreshHeader call inside resetNavigation still reads the back stack as it was before this
     * entry.
     */
    public void showGuideline(String guidelineId, String shareUrl)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        GuidelineFragment fragment = new GuidelineFragment();
        
        Bundle args = new Bundle();
        args.putSerializable("inpractice.String.GUIDELINE_ID", guidelineId);
        fragment.setArguments(args);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        transaction.replace(R.id.contentFrame, fragment, fragment.getClassName());
        transaction.addToBackStack(fragment.getClassName());
        transaction.commit();
        
        resetNavigation(false, guidelineId, shareUrl);
        
        applyFragmentTitle(fragment);
    }

// ~~~~~ Fragment Management ~~~~~ 
    
    public void resetNavigation(boolean clearStack, String guid, String shareUrl)
    {
        // The tocFrame screens pass true and start from the base state; the contentFrame screens
        // pass false and stack on top of what is shown.
        if (clearStack)
        {
            clearBackStack();
        }

        // The accreditation id is always null here, so every reset hides the CME/CE button;
        // restoreHeader brings it back from the fragment's subtitle.
        updateActionButtons(null, guid, shareUrl);

        refreshHeader();
    }

    /**
     * Back is consumed in order: an open drawer is closed through refreshHeader, then an open
     * search box is hidden, and only otherwise is the fragment stack popped.
     */
    @Override
    public void onBackPressed()
    {
        if (isDrawerOpen())
        {
            refreshHeader();
        }
        else if (findViewById(R.id.searchEdit).getVisibility() == View.VISIBLE)
        {
            hideSearch();        
        }
        else
        {
            BrowserFragment.pageOpened = true;
            
            super.onBackPressed();

            // super.onBackPressed pops the back stack immediately, so restoreHeader already sees
            // the new top entry.
            restoreHeader();
        }
    }
    
    /**
     * Updates the header and action buttons from the fragment at the top of the back stack.
     */
    
    public void restoreHeader()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        int stackCount = fragmentManager.getBackStackEntryCount();
        
        // An empty stack means the base screen: app name, un-nested layout and every action button
        // cleared.
        if (stackCount == 0)
        {
            ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));
            
            updateNavigationLayout(false);
            
            updateActionButtons(null, null, null);
        }
        else
        {
            BaseFragment fragment = getTaggedFragment(fragmentManager.getBackStackEntryAt(stackCount - 1).getName());
            
            if (fragment == null)
            {
                ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));

                updateNavigationLayout(false);
                
                updateActionButtons(null, null, null);
                
                AppUtils.setScreenOrientation(this, false);
            }
            else 
            {
                ((TextView) findViewById(R.id.headerTitleText)).setText(fragment.getTitle(this));
    
                updateNavigationLayout(fragment.isTitleVisible());
                
                // The fragment's subtitle is passed as the accreditation id, which is how the
                // CME/CE button reappears after back. For example, a fragment with subtitle "CME"
                // and a non-empty content id shows the CME button again.
                updateActionButtons(fragment.getSubtitle(), fragment.getContentId(), fragment.getContentUrl());
                
                // onLeave is called on the fragment that is now on top, after the header has been
                // rebuilt from it.
                fragment.onLeave();
            }
        }
    }
    
    private void applyFragmentTitle(BaseFragment fragment)
    {
        applyTitle(fragment, null);
    }

    /**
     * Sets the header title from the fragment's getTitle, or to the app name for null, and sets
     * the tablet layout from isTitleVisible.
     */
    private void applyTitle(BaseFragment fragment, String title)
    {
        if (fragment == null)
        {
            ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));
        }
        else
        {        
            ((TextView) findViewById(R.id.headerTitleText)).setText(fragment.getTitle(this));
        }

        updateNavigationLayout(fragment.isTitleVisible());
    }
    
// ~~~~~ View.OnEditorActionListener ~~~~~
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;

        // Only a key-down Enter event submits. IME actions delivered with a null event return
        // false, which leaves them to the default handling.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            submitSearch();
    
            handled = true;
        }
        
        return handled;
    }
    
// ~~~~~ OnItemClickListener ~~~~~
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Picking a suggestion submits at once; AutoCompleteTextView has already put the chosen
        // text in the field, which submitSearch reads.
        submitSearch();
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Makes the header visible whenever a result comes back; the null check lets this run even
        // when the current layout has no headerLayout.
        if (findViewById(R.id.headerLayout) != null)
        {
            findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
}
