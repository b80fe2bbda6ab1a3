/*
 * Handles a tap on a category row: the view's tag selects an entry of the fragment's
 * selectedToc.GuidelineCategory list, which becomes selectedContent before selectCategory runs on
 * the row's parent.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class CategoryClickListener implements View.OnClickListener {
    final GuidelineListFragment fragment;

    CategoryClickListener(GuidelineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer index; a null tag fails here when it is unboxed.
        int idx = (Integer)view.getTag();
        fragment.selectedContent = fragment.selectedToc.GuidelineCategory.get(idx);
        fragment.selectCategory((ViewGroup)view.getParent());
    }
}
