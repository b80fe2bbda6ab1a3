/*
 * Base list adapter that reads content items from listItems, inflates or reuses a row layout and
 * writes each item's title as HTML, in bold for Drugs entries. Positions double as item ids.
 */
package com.zenvelin.inpractice.data.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drugs;

import java.util.ArrayList;

/**
 * One row per entry of listItems, showing its title. Subclasses fill listItems.
 */
public abstract class BaseContentItemListAdapter extends BaseAdapter {

	/**
	 * The subclass must set this before the list asks for its count, since getCount reads it
	 * directly.
	 */
	protected ArrayList<ContentItem> listItems;

	public int getCount() {

		return listItems.size();
	}

	public Object getItem(int position) {

		return listItems.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {

		View view = v;

		if (view == null) {

			// Inflated without a parent, so the layout parameters from the row's XML root are not
			// applied.
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.content_item, null);
		}

		ContentItem item = listItems.get(position);
		TextView textView = (TextView) view.findViewById(R.id.textView);

		// Drugs entries are the section headers of DrugsListAdapter. Views are recycled, so the
		// typeface is set on every row.
		if (item instanceof Drugs) {

			textView.setTypeface(Typeface.DEFAULT_BOLD);
		} else {

			textView.setTypeface(Typeface.DEFAULT);
		}

		AppUtils.setHtmlText(textView, item.Title);

		return view;
	}
}
