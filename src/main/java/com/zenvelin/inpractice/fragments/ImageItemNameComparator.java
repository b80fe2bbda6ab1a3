/*
 * Orders ImageItem objects by Name without regard to case.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.objects.ImageItem;

import java.util.Comparator;

class ImageItemNameComparator implements Comparator {

    final DrugFragment fragment;

    ImageItemNameComparator(DrugFragment owner) {
        this.fragment = owner;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareNames((ImageItem) lhs, (ImageItem) rhs);
    }

    public int compareNames(ImageItem one, ImageItem two) {
        // Lower-casing first makes "Chart" and "chart" compare as 0; each argument must be an
        // ImageItem with a non-null Name.
        return one.Name.toLowerCase().compareTo(two.Name.toLowerCase());
    }

}
