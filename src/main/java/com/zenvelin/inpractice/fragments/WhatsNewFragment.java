/*
 * Lists the what's-new entries passed in the fragment's arguments, with the app name as the
 * visible title and no subtitle, content id or URL.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.adapters.WhatsNewAdapter;

import java.util.ArrayList;

/**
 * Needed because the list is read back as a raw ArrayList from the serialized arguments and handed
 * to the adapter.
 */
@SuppressWarnings("unchecked")
public class WhatsNewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whats_new_fragment, null);

        // Arguments must be set. A missing entry under the array key gives null, which goes to the
        // adapter unchanged.
        Bundle args = getArguments();

        ArrayList contentArray = (ArrayList) args.getSerializable("inpractice.WhatsNewObjectArray.CONTENT_ARRAY");
        ListView listView = (ListView) view.findViewById(R.id.listView);

        WhatsNewAdapter adapter = new WhatsNewAdapter(contentArray);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean isTitleVisible() {

        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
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
        // Makes the same setScreenOrientation call with false that CalculatorsFragment makes.
        AppUtils.setScreenOrientation(getActivity(), false);
    }
}
