/*
 * Holds its own copy of the given content items, so later adds or removes on the caller's list
 * don't alter the rows.
 */
package com.zenvelin.inpractice.data.adapters;

import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.ArrayList;

public class ContentItemListAdapter extends BaseContentItemListAdapter {

	public ContentItemListAdapter(ArrayList<ContentItem> items) {
		
		listItems = new ArrayList<ContentItem>(items);
	}

}
