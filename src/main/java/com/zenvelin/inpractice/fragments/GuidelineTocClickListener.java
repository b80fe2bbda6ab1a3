/*
 * Click handler for table-of-contents rows in GuidelineListFragment: it turns the tapped view's
 * integer tag into an entry of the fragment's tocList, records it as the selection and has the
 * fragment highlight the tapped view's parent row.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class GuidelineTocClickListener implements View.OnClickListener {
    final GuidelineListFragment fragment;

    GuidelineTocClickListener(GuidelineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tag is the index set in populateToc. selectedToc is assigned before selectToc
        // because populateCategories reads it.
        int idx = (Integer)view.getTag();
        fragment.selectedToc = fragment.tocList.get(idx);
        fragment.selectToc((ViewGroup) view.getParent());
    }
}
