/*
 * Shows search results grouped under keys in an expandable list. Each key's list holds a header
 * item at index 0 with the group title and total NumberOfItems, followed by the loaded results.
 * Keys are collected once and sorted case-insensitively, so the constructor fixes group order.
 * With several keys each group is a header showing the total, with its results as children; with a
 * single key the results become flat, clickable groups. In both modes a trailing loading row
 * appears while fewer results are held than the total, and binding it asks the SearchFragment to
 * fetch more for that key.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.SearchManager;
import com.zenvelin.inpractice.data.objects.GSASearchItem;
import com.zenvelin.inpractice.fragments.SearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class GSASearchAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	private Hashtable<String, ArrayList<GSASearchItem>>	groupedItems;
	/**
	 * Header item of each key's list, giving its title and total count.
	 */
	private Hashtable<String, GSASearchItem>			firstItems;
	private ArrayList<String>							keys;
	private SearchFragment								fragment;
	private GSASearchType								searchType;

	public GSASearchAdapter(
			SearchFragment fragment,
			GSASearchType searchType,
			Hashtable<String, ArrayList<GSASearchItem>> groupedItems) {

		this.fragment = fragment;
		this.searchType = searchType;

		this.groupedItems = groupedItems;
		firstItems = new Hashtable<String, GSASearchItem>(groupedItems.size());
		keys = new ArrayList<String>(groupedItems.size());
		Enumeration<String> keyEnum = this.groupedItems.keys();
		while (keyEnum.hasMoreElements()) {

			String key = keyEnum.nextElement();
			keys.add(key);

			// Each list must hold at least the header item.
			firstItems.put(key, this.groupedItems.get(key).get(0));
		}

		Collections.sort(keys, new CaseInsensitiveComparator(this));
	}

	/**
	 * With a single key the results are shown as flat groups without the header; e.g. 1 header
	 * plus 10 results give 10 groups, and one more that loads the rest while fewer than
	 * NumberOfItems are held.
	 */
	public int getGroupCount() {

		// With several keys the group count is just the number of keys.
		return groupedItems.size() == 1 ? groupedItems.get(keys.get(0)).size() - 1
				+ (groupedItems.get(keys.get(0)).size() - 1 == firstItems.get(keys.get(0)).NumberOfItems ? 0 : 1)
				: groupedItems.size();
	}

	public int getChildrenCount(int groupPosition) {

		if (groupedItems.size() == 1) {
			return 0;
		}

		String key = keys.get(groupPosition);
		// Excludes the header; e.g. header plus 8 results with 20 in total gives 8 + 1 children,
		// the last one loading more.
		int count = groupedItems.get(key).size() - 1;
		GSASearchItem item = firstItems.get(key);

		return count == item.NumberOfItems ? count : count + 1;
	}

	public Object getGroup(int groupPosition) {
		// In single-key mode the position indexes the key's list directly, so position 0 returns
		// the header item.
		return groupedItems.size() == 1 ? groupedItems.get(keys.get(0)).get(
				groupPosition) : groupedItems.get(keys.get(groupPosition));
	}

	public Object getChild(int groupPosition, int childPosition) {

		return groupedItems.size() == 1 ? null : groupedItems.get(
				keys.get(groupPosition)).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// e.g. with 3 groups, child 2 gets id 3002.
		return getGroupCount() * 1000 + childPosition;
	}

	public boolean hasStableIds() {

		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {

		View view = v;

		if (view == null) {

			// Single-key groups are result rows that take clicks; multi-key groups are headers
			// that expand instead.
			if (groupedItems.size() == 1) {
				
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.gsa_search_result_item,
						null);
				view.setOnClickListener(this);
			} else {
				
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.gsa_search_result_group,
						null);
			}
		}
		
		if (groupedItems.size() == 1) {
			
			// Group 0 is the only key here, and the group position is used as the result index.
			bindChildItem(view, 0, groupPosition);
		} else {
			
			bindGroupHeader(view, groupPosition);
		}

		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {

		View view = v;

		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.gsa_search_result_item,
					null);
			view.setOnClickListener(this);
		}

		this.bindChildItem(view, groupPosition, childPosition);

		return view;
	}

	private void bindGroupHeader(View parentView, int groupPosition) {

		final String key = keys.get(groupPosition);
		// A title with a total of 20 shows as "title(20)".
		GSASearchItem item = firstItems.get(key);

		((TextView) parentView.findViewById(R.id.titleText)).setText(item.title
				+ "(" + item.NumberOfItems + ")");
	}

	private void bindChildItem(View v, int groupPosition, int childPosition) {

		View view = v;
		final Context context = view.getContext();
		final String key = keys.get(groupPosition);
		final int count = groupedItems.get(key).size() - 1;
		final int max = firstItems.get(key).NumberOfItems;

		final TextView titleText = ((TextView) view
				.findViewById(R.id.titleText));
		final TextView sourceText = ((TextView) view
				.findViewById(R.id.sourceText));
		final TextView descriptionText = ((TextView) view
				.findViewById(R.id.descriptionText));
		final ProgressBar progressBar = ((ProgressBar) view
				.findViewById(R.id.progressBar));

		final int index = childPosition;

		// The position equal to the loaded count is the loading row, e.g. position 8 when 8 of 20
		// results are held.
		if (count != max && index == count) {

			progressBar.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			sourceText.setVisibility(View.GONE);
			descriptionText.setVisibility(View.GONE);
			// The loading row opens nothing.
			view.setTag(null);

			// Passes the loaded count as the offset for this key's next page.
			fragment.startSearch(key, SearchManager.SearchType.GSA, count);
		} else {

			// Skips the header item at index 0.
			int idx = childPosition + 1;

			final GSASearchItem item = groupedItems.get(keys.get(groupPosition))
					.get(idx);

			// onClick reads this tag to open the result.
			view.setTag(item);

			progressBar.setVisibility(View.GONE);
			titleText.setText(item.title);
			titleText.setVisibility(View.VISIBLE);

			if (item.searchDescription == null
					|| item.searchDescription.length() == 0) {
				descriptionText.setVisibility(View.GONE);
			} else {
				descriptionText.setVisibility(View.VISIBLE);
				AppUtils.setHtmlText(
						descriptionText,
						item.searchDescription);
			}

			if (item.searchSource == null || item.searchSource.length() == 0) {

				sourceText.setVisibility(View.GONE);
			} else {

				sourceText.setVisibility(View.VISIBLE);
				AppUtils.setHtmlText(sourceText,
						String.format(context.getString(R.string.source),
								item.searchSource));
			}

			// With no source or description, bottom padding is the inside padding minus the
			// outside margin, e.g. 16 minus 10 gives 6.
			if (sourceText.getVisibility() == View.GONE
					&& descriptionText.getVisibility() == View.GONE) {

				int p = (int) (context.getResources().getDimension(
						R.dimen.search_item_inside_padding) - context
						.getResources().getDimension(
								R.dimen.search_item_outside_margin));
				view.setPadding(0, 0, 0, p);
			} else {

				view.setPadding(0, 0, 0, 0);
			}
		}
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children are real results only in multi-key mode; single-key rows handle clicks through
		// their own listener.
		return groupedItems.size() > 1;
	}

	public boolean areAllItemsEnabled() {

		return true;
	}

	public boolean isEmpty() {

		return groupedItems.isEmpty();
	}

	public void onClick(View view) {

		GSASearchItem item = (GSASearchItem) view.getTag();
		// Loading rows have a null tag and open nothing.
		if (item == null)
			return;
		HomeActivity activity = (HomeActivity) view.getContext();

		// searchType picks the HomeActivity screen; tools open as generic content, specialties as
		// a page.
		switch (searchType) {

		case Drugs:

			activity.showDrug(item.guid, null);
			break;

		case Guidelines:

			activity.showGuideline(item.guid, null);
			break;

		case Specialties:

			activity.showPage(item.guid, null, true);
			break;

		case Tools:

			activity.showContent(item.guid, null, false);
			break;

		default:
			break;
		}
	}

}
