/*
 * Handles taps on the page rows built by GuidelineListFragment.populatePages. It moves the orange
 * highlight to the tapped row, records the row's Id as the fragment's selectedGuid and opens the
 * guideline through HomeActivity.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.widget.TextView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;

class GuidelineClickListener implements View.OnClickListener {
    final GuidelineListFragment fragment;

    GuidelineClickListener(GuidelineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a ContentItem and the view a TextView, as populatePages sets up each
        // page row.
        ContentItem page = (ContentItem) view.getTag();
        // The previous page is set to toc_lighterblue and the new one to orange, the same color
        // populatePages uses for the selected page.
        if (fragment.selectedItemView != null)
            fragment.selectedItemView.setTextColor(fragment.getResources().getColor(R.color.toc_lighterblue));
        fragment.selectedItemView = (TextView)view;
        fragment.selectedItemView.setTextColor(fragment.getResources().getColor(R.color.orange));
        // Kept so that a rebuilt page list highlights this page again; the host must be
        // HomeActivity for the cast below.
        fragment.selectedGuid = page.Id;
        ((HomeActivity)fragment.getActivity()).showGuideline(page.Id, page.ItemUrl);
    }
}
