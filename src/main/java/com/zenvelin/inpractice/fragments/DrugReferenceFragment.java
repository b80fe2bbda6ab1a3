/*
 * Shows the drug reference as a searchable list and opens a drug when one is chosen. onCreateView
 * shows a loading state and starts DrugReferenceLoadTask, which either calls showReference with
 * the loaded reference or, when none is stored, asks ContentManager for an update through
 * requestContentUpdate. Text typed into the search box filters entries by title or brand name in
 * afterTextChanged. The itemClickEnabled flag lets one item click through to HomeActivity.showDrug
 * until the view is fetched again or the screen is left.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.adapters.ContentItemListAdapter;
import com.zenvelin.inpractice.data.adapters.DrugsListAdapter;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.DrugReferenceEntry;
import com.zenvelin.inpractice.data.objects.Drugs;

import java.util.ArrayList;

public class DrugReferenceFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Blocks opening several drugs from quick repeated taps; set back to true by showReference,
     * currentView and onLeave.
     */
    private boolean itemClickEnabled;
    /**
     * Null until DrugReferenceLoadTask delivers a result.
     */
    DrugReference reference;
    /**
     * Created with the fragment and registered on the host activity only by requestContentUpdate.
     */
    private BroadcastReceiver contentReceiver = new ContentBroadcastReceiver(this);

    // Lets the load task reach the private showReference.
    static void callShowReference(DrugReferenceFragment fragment, View view) {
        fragment.showReference(view);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold textView1, loadingLayout, listView, lookupLayout and editText, all
        // looked up by id here, in showReference and in the load task.
        View view = inflater.inflate(R.layout.calculators_fragment, null);
        view.findViewById(R.id.textView1).requestFocus();
        view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        // The list stays hidden behind the loading layout until showReference has a non-empty
        // reference.
        view.findViewById(R.id.listView).setVisibility(View.INVISIBLE);
        ((EditText) view.findViewById(R.id.editText)).addTextChangedListener(this);

        // Load the reference content.
        new DrugReferenceLoadTask(this).execute(null, null);

        return view;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.drug_reference);
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getContentUrl() {
        return null;
    }

    /**
     * Registers the receiver before starting the service so an early result broadcast is not
     * missed; needs an attached host activity.
     */
    final void requestContentUpdate() {
        // register for results
        getHostActivity().registerReceiver(contentReceiver,
                ContentManager.buildContentFilter());

        // run the content update request
        Intent service = new Intent(getHostActivity(), ContentManager.class);
        service.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
        service.putExtra("inpractice.String.EXTRA_GUID", ContentManager.getDrugDatabaseId());
        getHostActivity().startService(service);
    }

    private void showReference(View view) {
        itemClickEnabled = true;
        ListView lv = (ListView) view.findViewById(R.id.listView);
        // Example: a reference with 3 sections fills the list and schedules the keyboard 750 ms
        // later; one with 0 sections goes to the dialog path, whose button backs out of this
        // screen.
        if (reference != null && reference.Sections != null && reference.Sections.size() != 0) {
            lv.setAdapter(new DrugsListAdapter(reference.Sections));
            lv.setOnItemClickListener(this);
            view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            view.findViewById(R.id.listView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lookupLayout).setVisibility(View.VISIBLE);
            new Handler().postDelayed(new ShowKeyboardRunnable(this), 750);
        } else {
            // Delete bad data and show dialog.
            AppUtils.deleteFile(getHostActivity(), ContentManager.getDrugDatabaseId());
            DialogHelper.showDialogWithButton(
                    getHostActivity(),
                    getLocalizedString(R.string.authorization_error_title),
                    getLocalizedString(R.string.authorization_error_body),
                    getLocalizedString(R.string.ok),
                    new BackPressedDialogListener(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        HomeActivity activity = (HomeActivity) getHostActivity();
        ContentItem item = (ContentItem) parent.getItemAtPosition(position);
        // Rows that are Drugs objects, the sections, open nothing.
        if (!(item instanceof Drugs)) {
            // The flag is cleared before showDrug so further taps are dropped; super.currentView
            // is used below because this class's currentView would set it back to true.
            if (itemClickEnabled) {
                itemClickEnabled = false;
                InputMethodManager imm = (InputMethodManager) getHostActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        super.currentView().findViewById(R.id.editText)
                                .getWindowToken(), 0);
                activity.showDrug(item.Id, item.ItemUrl);
            }
        }
    }

    @Override
    public View currentView() {
        // Every fetch of the view through this override re-enables item clicks, including the
        // fetches in afterTextChanged.
        itemClickEnabled = true;
        return super.currentView();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && currentView() != null) {
            // Upper-casing both the query and the fields makes matching case-insensitive, e.g.
            // "asp" finds an entry titled "Aspirin".
            String search = s.toString().toUpperCase();
            // An empty query restores the full sectioned list once it is loaded. Any other query
            // shows the matching entries as one flat list.
            if (search.length() == 0 && reference != null) {
                ListView lv = (ListView) currentView().findViewById(R.id.listView);
                lv.setAdapter(new DrugsListAdapter(reference.Sections));
            } else {
                ArrayList<ContentItem> results = new ArrayList<>();
                // While the reference is not loaded, a non-empty query leaves the list as it is.
                if (reference != null && reference.Sections != null) {
                    for (Drugs drugs : reference.Sections) {
                        for (DrugReferenceEntry entry : drugs.Drugs) {
                            // Each entry's Title and BrandNames must be non-null; a match on
                            // either adds the entry once.
                            if (entry.Title.toUpperCase().contains(search)
                                    || entry.BrandNames.toUpperCase().contains(search)) {
                                results.add(entry);
                            }
                        }
                    }
                    ListView lv = (ListView) currentView().findViewById(R.id.listView);
                    lv.setAdapter(new ContentItemListAdapter(results));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onLeave() {
        // Leaving the screen re-enables clicks so that coming back can open a drug again.
        itemClickEnabled = true;
        AppUtils.setScreenOrientation(getHostActivity(), false);
    }

}
