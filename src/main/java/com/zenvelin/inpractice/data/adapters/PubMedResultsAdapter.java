/*
 * Shows PubMed search results as an expandable list with no children, one group per loaded item.
 * When fewer items are loaded than NumberOfItems reports, an extra last group acts as a loading
 * row. Binding that row asks the SearchFragment to fetch more PubMed results, starting at the
 * count already loaded. Clicking a result row reads the position stored in its tag, builds a
 * PubMed URL from the item's PMID and opens it in the hosting HomeActivity.
 */
package com.zenvelin.inpractice.data.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.SearchManager;
import com.zenvelin.inpractice.data.objects.PubMedItem;
import com.zenvelin.inpractice.data.objects.PubMedResponse;
import com.zenvelin.inpractice.fragments.SearchFragment;

public class PubMedResultsAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{
	private SearchFragment searchFragment;
	private PubMedResponse pubMedResponse;
	
	public PubMedResultsAdapter(SearchFragment searchFragment, PubMedResponse searchResponse)
	{
		this.searchFragment = searchFragment;
		pubMedResponse = searchResponse;
	}
	
	@Override
	public int getGroupCount()
	{
		// For example, with NumberOfItems 50 and 20 items loaded this returns 21, and group 20 is
		// the loading row.
		if(pubMedResponse.items.size() == pubMedResponse.NumberOfItems)
			return pubMedResponse.items.size();
		else
			return pubMedResponse.items.size() + 1;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Groups never expand into children; each result is a single row.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return pubMedResponse.items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, which stay stable only while the loaded items are not
		// reordered.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.pubmed_search_result_item, null);
			// The adapter itself handles clicks; this is set once when the view is inflated and
			// then reused.
			convertView.setOnClickListener(this);
		}

		TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
		TextView authorText = (TextView) convertView.findViewById(R.id.authorText);
		TextView sourceText = (TextView) convertView.findViewById(R.id.sourceText);
		TextView pmIdText = (TextView) convertView.findViewById(R.id.pmIdText);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		
		// The extra last row loads the next page of results
		if(pubMedResponse.NumberOfItems != pubMedResponse.items.size() && groupPosition == pubMedResponse.items.size())
		{
			titleText.setVisibility(View.GONE);
			authorText.setVisibility(View.GONE);
			sourceText.setVisibility(View.GONE);
			pmIdText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// The loading row opens nothing.
			convertView.setTag(null);
			
			// The offset is the number of items already loaded, so with 20 loaded the next request
			// starts at 20; binding this row is what triggers the request.
			searchFragment.startSearch(null, SearchManager.SearchType.PubMed, pubMedResponse.items.size());
		}
		else
		{
			titleText.setVisibility(View.VISIBLE);
			authorText.setVisibility(View.VISIBLE);
			sourceText.setVisibility(View.VISIBLE);
			pmIdText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			
			// onClick reads this position to find the item.
			convertView.setTag(groupPosition);
			
			PubMedItem item= pubMedResponse.items.get(groupPosition);
			titleText.setText(item.TI);
			
			// Joins author names with ", ", so ["A", "B"] becomes "A, B"; an empty list leaves the
			// text empty.
			String authors = "";
			for(String s : item.AU)
			{
				if(authors.length() > 0)
					authors += ", ";
				authors += s;
			}
			
			authorText.setText(authors);
			sourceText.setText(item.SO);
			pmIdText.setText(item.PMID);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
	}

	@Override
	public void onGroupCollapsed(int groupPosition)
	{
	}

	@Override
	public boolean isEmpty()
	{
		// Only real items count, so the loading row alone does not make the list non-empty.
		return pubMedResponse.items.isEmpty();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId)
	{
		// Child ids are returned as they are, without being combined with the group id.
		return childId;
	}

	@Override
	public long getCombinedGroupId(long groupId)
	{
		return groupId;
	}

	@Override
	public void onClick(View v)
	{
		// The tag holds the group position set in getGroupView; the loading row has none.
		if (v.getTag() == null)
			return;
		// The view's context must be a HomeActivity, or the cast below throws.
		int pos = (Integer) v.getTag();
		String url = ContentManager.getPubMedUrl(pubMedResponse.items.get(pos).PMID);
		((HomeActivity) v.getContext()).openWebContent(url, true);
	}
}
