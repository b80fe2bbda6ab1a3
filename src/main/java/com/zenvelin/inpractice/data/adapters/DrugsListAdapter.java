/*
 * Flattens drug groups into one list: each Drugs entry, itself a ContentItem, is followed by its
 * items; e.g. two groups of 2 and 3 give 7 rows.
 */
package com.zenvelin.inpractice.data.adapters;

import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drugs;

import java.util.ArrayList;

public class DrugsListAdapter extends BaseContentItemListAdapter {

	public DrugsListAdapter(ArrayList<Drugs> items) {
		
		listItems = new ArrayList<ContentItem>();
		
		for (Drugs it : items) {
			
			listItems.add(it);
			
			for (ContentItem item : it.Drugs) {
				listItems.add(item);
			}
		}
	}

}
