/*
 * Builds a collapsible guideline menu from ContentManager.getTocsCopy(). populateToc adds one row
 * per table-of-contents entry, tagged with its index for the listeners. selectToc and
 * selectCategory open or close a level by clearing its child rows and rebuilding them through
 * populateCategories and populatePages. The selection fields are shared by these methods and by
 * the click listeners, and each must be set before the populate method that reads it. A GUID
 * argument pre-expands the entry and category that contain that guideline and highlights its page.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.GuidelineContent;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;

/**
 * Three-level list: table-of-contents entries, their categories, and the pages of one category. At
 * most one entry and one category are expanded, and tapping the open one collapses it.
 */
public class GuidelineListFragment extends BaseFragment {
    ArrayList<TableOfContents> tocList;
    /**
     * Null while no entry is expanded; populateCategories reads it, so it is set before selectToc
     * expands an entry.
     */
    TableOfContents selectedToc;
    /**
     * The category whose pages are listed; populatePages reads it, and collapsing the category
     * clears it.
     */
    GuidelineContent selectedContent;
    /**
     * Id of the page to highlight, compared ignoring case in populatePages; populateToc and
     * GuidelineClickListener write it.
     */
    String selectedGuid;
    /**
     * The expanded entry row and the expanded category row, or null when nothing is open at that
     * level.
     */
    private ViewGroup selectedTocView;
    private ViewGroup selectedCategoryView;
    /**
     * The highlighted page row; GuidelineClickListener recolors it when another page is picked.
     */
    TextView selectedItemView;

    /**
     * One listener instance per level is shared by every row at that level; each finds its row
     * from the tag.
     */
    View.OnClickListener tocClickListener = new GuidelineTocClickListener(this);
    View.OnClickListener categoryClickListener = new CategoryClickListener(this);
    View.OnClickListener pageClickListener = new GuidelineClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.specialties_fragment, null);

        // Must be filled before populateToc, which iterates it.
        tocList = ContentManager.getTocsCopy();
        // The outer list is built once here; only the rows under an entry or category are rebuilt
        // later.
        populateToc((LinearLayout)view.findViewById(R.id.listView));

        return view;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.guidelines);
    }

    private void populateToc(LinearLayout linearLayout) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // This local shadows the field; the field is set only when a matching guideline is found.
        String selectedGuid = getArguments().getString("inpractice.String.EXTRA_GUID");

        // When more than one entry holds the requested guideline, each match is expanded in turn
        // and the last stays open, because selectToc collapses the previous one.
        for (int i=0; i<tocList.size(); i++) {
            TableOfContents toc = tocList.get(i);
            View view = inflater.inflate(R.layout.specialties_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);

            View touchArea = view.findViewById(R.id.touchArea);
            touchArea.setOnClickListener(tocClickListener);
            // Index into tocList, read back by GuidelineTocClickListener.
            touchArea.setTag(i);
            AppUtils.setHtmlText(textView, toc.Title);
            linearLayout.addView(view);

            // Expand the entry and category that hold the requested guideline.
            GuidelineContent gc = toc.findGuideline(selectedGuid);
            // selectedToc is set before selectToc because populateCategories reads it, and
            // selectToc runs before selectCategory because it creates the category rows.
            if (gc != null) {
                selectedToc = toc;
                // The parent of touchArea is the whole entry row, whose contentLayout selectToc
                // fills with category rows.
                selectToc((ViewGroup)touchArea.getParent());

                // The category index equals the child position because populateCategories adds one
                // row per category in list order.
                int categoryIdx = toc.GuidelineCategory.indexOf(gc);
                selectedContent = gc;
                // Set before selectCategory so that populatePages highlights the requested page.
                this.selectedGuid = selectedGuid;
                // selectedTocView now points at the row selectToc just expanded, so this
                // contentLayout holds the fresh category rows.
                LinearLayout contentView = (LinearLayout)selectedTocView.findViewById(R.id.contentLayout);
                selectCategory((ViewGroup)contentView.getChildAt(categoryIdx));
            }
        }

        // If there is only one category, just pick it automatically, unless it is already open
        // at the requested guideline.
        if (tocList.size() == 1 && selectedToc == null)
            linearLayout.getChildAt(0).findViewById(R.id.touchArea).performClick();
    }

    private void populateCategories(LinearLayout linearLayout) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Category rows get black text explicitly; selectToc sets only the entry's own text color.
        int textColor = getResources().getColor(R.color.black);

        for (int i=0; i< selectedToc.GuidelineCategory.size(); i++) {
            View view = inflater.inflate(R.layout.specialties_chapter, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // Index into selectedToc.GuidelineCategory, read back by CategoryClickListener.
            textView.setTag(i);
            textView.setTextColor(textColor);
            AppUtils.setHtmlText(textView, selectedToc.GuidelineCategory.get(i).Title);
            textView.setOnClickListener(categoryClickListener);
            linearLayout.addView(view);
        }
    }

    private void populatePages(LinearLayout linearLayout) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Requires selectedContent to be set; callers assign it before selectCategory.
        for (int i=0; i<selectedContent.Guidelines.size(); i++) {
            ContentItem item = selectedContent.Guidelines.get(i);
            // Page rows are inflated as LinearLayout; only the inner TextView gets the tag and
            // listener.
            LinearLayout view = (LinearLayout)inflater.inflate(R.layout.specialties_page_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // The tag holds the whole ContentItem so GuidelineClickListener can open it.
            textView.setTag(item);
            textView.setOnClickListener(pageClickListener);

            // Ids are compared ignoring case.
            if (selectedGuid != null && selectedGuid.equalsIgnoreCase(item.Id)) {
                // If several pages share the Id, all turn orange but only the last becomes
                // selectedItemView.
                selectedItemView = textView;
                textView.setTextColor(getResources().getColor(R.color.orange));
            }

            AppUtils.setHtmlText(textView, item.Title);
            linearLayout.addView(view);
        }
    }

    /**
     * Toggles an entry. The open one is collapsed and its category rows removed; tocView is
     * expanded unless it was the open one. selectedToc must already match tocView.
     */
    void selectToc(ViewGroup tocView) {
        // Expanded entries are dark blue with white text; collapsed ones are white with black
        // text.
        int selectedColor = getResources().getColor(R.color.toc_darkblue);
        int selectedTextColor = getResources().getColor(R.color.white);
        int deselectedColor = getResources().getColor(R.color.white);
        int deselectedTextColor = getResources().getColor(R.color.black);

        if (selectedTocView != null) {
            // Category rows are discarded on collapse and rebuilt on each expand.
            selectedTocView.findViewById(R.id.touchArea).setBackgroundColor(deselectedColor);
            ((TextView)selectedTocView.findViewById(R.id.textView)).setTextColor(deselectedTextColor);
            ((LinearLayout)selectedTocView.findViewById(R.id.contentLayout)).removeAllViews();
            ((LinearLayout)selectedTocView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
        }

        // Tapping the open entry collapses it and clears selectedToc.
        if (selectedTocView == tocView) {
            // Only entry-level state is cleared; selectedCategoryView, selectedContent and
            // selectedGuid keep their values even though the category rows are gone.
            selectedToc = null;
            selectedTocView = null;
        }
        else {
            selectedTocView = tocView;

            // A null tocView collapses the open entry without opening another, and that path
            // leaves selectedToc as it was.
            if (selectedTocView != null) {
                selectedTocView.findViewById(R.id.touchArea).setBackgroundColor(selectedColor);
                ((TextView)selectedTocView.findViewById(R.id.textView)).setTextColor(selectedTextColor);
                populateCategories((LinearLayout)selectedTocView.findViewById(R.id.contentLayout));
                ((LinearLayout)selectedTocView.findViewById(R.id.contentLayout)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same toggle one level down. selectedContent must be set beforehand because populatePages
     * reads it; collapsing clears selectedContent and selectedGuid.
     */
    void selectCategory(ViewGroup categoryView) {
        // Only the category text background changes; the text color set by populateCategories
        // stays black.
        int selectedColor = getResources().getColor(R.color.toc_darkgray);
        int deselectedColor = getResources().getColor(R.color.white);

        if (selectedCategoryView != null) {
            selectedCategoryView.findViewById(R.id.textView).setBackgroundColor(deselectedColor);
            ((LinearLayout)selectedCategoryView.findViewById(R.id.contentLayout)).removeAllViews();
            ((LinearLayout)selectedCategoryView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
        }

        // Tapping the open category collapses it; with the fields cleared here, a rebuilt page
        // list highlights nothing.
        if (selectedCategoryView == categoryView) {
            selectedCategoryView = null;
            selectedContent = null;
            selectedGuid = null;
        }
        else {
            selectedCategoryView = categoryView;

            // A null categoryView collapses the open category without opening one and leaves
            // selectedContent and selectedGuid set.
            if (selectedCategoryView != null) {
                selectedCategoryView.findViewById(R.id.textView).setBackgroundColor(selectedColor);
                populatePages((LinearLayout)selectedCategoryView.findViewById(R.id.contentLayout));
                ((LinearLayout)selectedCategoryView.findViewById(R.id.contentLayout)).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getSubtitle() {
        // This list reports no subtitle, content id or URL.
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
