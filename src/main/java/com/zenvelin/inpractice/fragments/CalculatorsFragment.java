/*
 * Shows the calculator tools as a list. It uses ContentManager's cache when that has them, and
 * otherwise asks the ContentManager service to fetch them. A fetch registers contentReceiver
 * first, and RefreshViewRunnable later calls populateList with the fragment's view. populateList
 * either fills the list and swaps the spinner for it, or treats missing tools as an authorization
 * error whose OK button goes back. Tapping a row opens that tool in HomeActivity.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.adapters.ContentItemListAdapter;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.ContentItem;

public class CalculatorsFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener {
    /**
     * onItemClick indexes its Tools list, which is the same list passed to the adapter, so a row
     * position maps straight to its item.
     */
    Calculators calculators;
    private BroadcastReceiver contentReceiver = new CalculatorsReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calculators_fragment, null);

        initView(view);

        return view;
    }

    @Override
    public boolean isTitleVisible() {

        return false;
    }

    @Override
    public String getTitle(Context context) {

        return context.getString(R.string.calculators);
    }

    private void initView(View view) {
        try {
            // A receiver left registered from an earlier view is removed first. Unregistering one
            // that is not registered throws, and that exception is ignored here.
            getActivity().unregisterReceiver(contentReceiver);
        } catch (Exception e) {}
        // The spinner shows while the list is hidden but keeps its layout space.
        view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.listView).setVisibility(View.INVISIBLE);

        // A cached copy is shown at once with no request; only a null cache starts a fetch.
        Calculators cachedCalculators = ContentManager.getCalculators(getActivity());
        if (cachedCalculators != null) {
            calculators = cachedCalculators;
            populateList(view);
        } else {
            requestContentUpdate(true);
        }
    }

    private void requestContentUpdate(boolean showProgress) {
        // The receiver is registered before the service starts, so the broadcast announcing new
        // content cannot arrive before anything listens for it.
        getActivity().registerReceiver(contentReceiver, ContentManager.buildContentFilter());

        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
        intent.putExtra("inpractice.String.EXTRA_GUID", ContentManager.getCalculatorToolsId());

        getActivity().startService(intent);
    }

    void populateList(View view) {
        ListView listView = (ListView)view.findViewById(R.id.listView);

        // Null content, a null tool list and an empty one all take this path. The file stored
        // under the calculator tools id is deleted, and the spinner stays visible because only the
        // success branch hides it.
        if (calculators == null || calculators.Tools == null || calculators.Tools.size() == 0){
            AppUtils.deleteFile(getActivity(), ContentManager.getCalculatorToolsId());
            DialogHelper.showDialogWithButton(
                    getActivity(),
                    getString(R.string.authorization_error_title),
                    getString(R.string.authorization_error_body),
                    getString(R.string.ok),
                    new BackPressOnClick(this));
        } else {
            ContentItemListAdapter adapter = new ContentItemListAdapter(calculators.Tools);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            view.findViewById(R.id.listView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeActivity activity = (HomeActivity)getActivity();
        ContentItem item = calculators.Tools.get(position);
        activity.showContent(item.Id, item.ItemUrl, false, true);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getContentUrl() {
        return null;
    }

    @Override
    public void onLeave() {
        AppUtils.setScreenOrientation(getActivity(), false);
    }
}
