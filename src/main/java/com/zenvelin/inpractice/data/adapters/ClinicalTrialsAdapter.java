/*
 * Shows clinical trial search results as childless expandable-list groups, one per loaded item. A
 * trailing loading row is added while fewer items are held than the response's NumberOfItems.
 * Binding that row asks the SearchFragment to fetch the next page starting at the loaded count, so
 * reaching the end pages in more results. Each item row and its four link texts carry the item
 * index as a tag; onClick reads it back and opens the trial's page, with a section anchor chosen
 * by which text was tapped.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.SearchManager;
import com.zenvelin.inpractice.data.objects.ClinicalTrialItem;
import com.zenvelin.inpractice.data.objects.ClinicalTrialsResponse;
import com.zenvelin.inpractice.fragments.SearchFragment;

public class ClinicalTrialsAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	private ClinicalTrialsResponse	response;
	private SearchFragment			fragment;

	public ClinicalTrialsAdapter(SearchFragment fragment,
			ClinicalTrialsResponse response) {

		this.fragment = fragment;
		this.response = response;
	}

	public int getGroupCount() {

		// e.g. 20 of 45 loaded gives 21 groups, the last being the loading row; with all 45
		// loaded, 45.
		return response.items.size() == response.NumberOfItems ? response.items
				.size() : response.items.size() + 1;
	}

	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	public Object getGroup(int groupPosition) {

		// Returns the group count boxed, not a trial item.
		return response.items.size() == response.NumberOfItems ? Integer
				.valueOf(response.items.size()) : Integer.valueOf(response.items
				.size() + 1);
	}

	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public boolean hasStableIds() {

		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {

		Context c = parent.getContext();
		
		// Without a context nothing can be inflated, so the recycled view is returned unchanged.
		if (c == null)
			return v;
		
		View view = v;

		if (view == null) {

			view = LayoutInflater.from(c).inflate(
					R.layout.clinical_trials_search_result_item, 
					null);
			
			// Listeners are attached once per inflated view; the tags set below are refreshed on
			// every bind, so recycled views open the right item.
			view.setOnClickListener(this);
			
			view.findViewById(R.id.studyDescriptionText).setOnClickListener(
					this);
			view.findViewById(R.id.recruitmentInfoText).setOnClickListener(this);
			view.findViewById(R.id.trackingInfoText).setOnClickListener(this);
			view.findViewById(R.id.adminInfoText).setOnClickListener(this);
		}

		// Only the position just past the loaded items is the loading row.
		if (response.NumberOfItems != response.items.size()
				&& groupPosition == response.items.size()) {

			view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.contentLayout).setVisibility(View.GONE);
			// The loading row opens nothing.
			view.setTag(null);

			// The offset is the loaded count, e.g. 20, so the fetch continues after the last item
			// held.
			fragment.startSearch(null, SearchManager.SearchType.ClinicalTrials,
					response.items.size());
			
		} else {

			ClinicalTrialItem item = response.items.get(groupPosition);
			
			view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			view.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);

			view.setTag(Integer.valueOf(groupPosition));

			view.findViewById(R.id.studyDescriptionText).setTag(
					Integer.valueOf(groupPosition));
			view.findViewById(R.id.recruitmentInfoText).setTag(
					Integer.valueOf(groupPosition));
			view.findViewById(R.id.trackingInfoText).setTag(
					Integer.valueOf(groupPosition));
			view.findViewById(R.id.adminInfoText).setTag(
					Integer.valueOf(groupPosition));

			Context context = parent.getContext();

			((TextView) view.findViewById(R.id.titleText)).setText(item.title);
			
			String text = String.format(
					context.getString(R.string.status), item.status);
			
			AppUtils.setHtmlText(((TextView) view
					.findViewById(R.id.statusText)), text);
			
			text = String.format(context.getString(R.string.conditions),
					item.condition_summary);
			AppUtils.setHtmlText(((TextView) view
					.findViewById(R.id.conditionsText)), text);

			// A missing or empty phase shows the not-available text instead.
			if (item.phase == null || item.phase.length() == 0) {
				
				text = String.format(context.getString(R.string.phase),
						context.getString(R.string.not_available));
			} else {
				text = String.format(context.getString(R.string.phase),
						item.phase);
			}
			AppUtils.setHtmlText(((TextView) view
					.findViewById(R.id.phaseText)), text);

			text = String.format(
					context.getString(R.string.study_ids), item.id_info);
			AppUtils.setHtmlText(((TextView) view
					.findViewById(R.id.studyIdsText)), text);
		}

		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		return null;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	public boolean areAllItemsEnabled() {

		return true;
	}

	public boolean isEmpty() {

		// Counts only loaded items, so with none loaded the adapter reports empty even while
		// getGroupCount returns 1 for the loading row.
		return response.items.isEmpty();
	}

	public void onGroupExpanded(int groupPosition) {
	}

	public void onGroupCollapsed(int groupPosition) {
	}

	public long getCombinedChildId(long groupId, long childId) {

		return childId;
	}

	public long getCombinedGroupId(long groupId) {

		return groupId;
	}

	public void onClick(View view) {

		// Loading rows carry a null tag and are ignored.
		if (view.getTag() == null)
			return;
		int index = ((Integer) view.getTag()).intValue();
		ClinicalTrialItem item = response.items.get(index);

		String url = ContentManager.getClinicalTrialUrl(item.nct_id);

		// Taps on the row itself fall to default and open the page without an anchor.
		switch (view.getId()) {
		case R.id.studyDescriptionText:

			url += "#description";
			break;

		case R.id.recruitmentInfoText:

			url += "#recruitment";
			break;
			
		case R.id.trackingInfoText:

			url += "#tracking";
			break;
			
		case R.id.adminInfoText:

			url += "#administrative";
			break;
			
		default:
			break;
		}
		
		((HomeActivity)view.getContext()).openWebContent(url, true);
	}
}
