/*
 * Sorts ContentItem objects alphabetically by Title, treating upper and lower case as equal.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.Comparator;

class ContentItemTitleOrderComparator implements Comparator {

    final DrugFragment fragment;

    ContentItemTitleOrderComparator(DrugFragment owner) {
        this.fragment = owner;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Each argument must be a ContentItem; anything else fails the cast with
        // ClassCastException.
        return compareTitles((ContentItem) lhs, (ContentItem) rhs);
    }

    public int compareTitles(ContentItem one, ContentItem two) {
        // Lower-casing both sides means "Beta" sorts before "alpha" only by letters, not case, and
        // equal titles give 0; Titles must be non-null.
        return one.Title.toLowerCase().compareTo(two.Title.toLowerCase());
    }

}
