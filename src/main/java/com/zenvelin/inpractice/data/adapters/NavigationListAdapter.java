/*
 * Builds the navigation list from two sources, the Resources enum and the history from
 * ContentManager, laid out as two sections with headers. getCount, getItem, isEnabled and getView
 * all work out the section from the position with the same offsets, so they must change together.
 * Header rows return null from getItem and are disabled.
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
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.HistoryItem;
import com.zenvelin.inpractice.fragments.Resources;

import java.util.ArrayList;

/**
 * Rows run: Resources header at 0, one row per Resources value, then a History header and one row
 * per history item. With 7 resource types and 3 history items there are 12 rows: resources at 1–7,
 * History header at 8, history at 9–11.
 */
public class NavigationListAdapter extends BaseAdapter
{
	/**
	 * The enum values are re-read in reload together with the history.
	 */
	Resources[] resourceTypes;
	ArrayList<HistoryItem> historyItems;
	
	public NavigationListAdapter()
	{
		// Loads both lists in the constructor so that getCount works before any later reload.
		reload();
	}
	
	
	/**
	 * Re-reads both lists and notifies the view. Call this after history changes so the count and
	 * row positions stay in step.
	 */
	public void reload()
	{
		// values() returns a new array each time, in the order the enum declares.
		resourceTypes = Resources.values();
		
		historyItems = ContentManager.getHistoryCopy();
		
		// Makes the ListView call getCount and getView again, so both new lists show together.
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount()
	{
		int count = 0;
		// A section's header row is counted only when the section has entries, so empty history
		// adds no rows at all.
		if (resourceTypes.length > 0)
			count += resourceTypes.length + 1;
		if (historyItems.size() > 0)
			count += historyItems.size() + 1;
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Position 0 is the Resources header and keeps the null.
		Object item = null;
		
		if(position != 0)
		{
			
			// Position p maps to resourceTypes[p-1]; with 7 types, positions 1 to 7 give indexes 0
			// to 6.
			if(position < resourceTypes.length + 1)
				item = resourceTypes[position-1];
			else if(position != resourceTypes.length + 1)
			{
				// Skips the resources block and the History header. With 7 types, position 9 gives
				// history index 0.
				item = historyItems.get(position - resourceTypes.length - 2);
			}
			
		}
		return item;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Header rows are disabled; every other row is clickable.
		if(position == 0)
			return false;
		if(position < resourceTypes.length + 1)
			return true;
		else if(position == resourceTypes.length + 1)
			return false;

		// Positions after the History header are history rows.
		return true;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		// False because header rows are disabled, which makes the ListView check isEnabled for
		// each row.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// One layout serves both header and entry rows, so any recycled row fits any position.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			
			// Each row is a single line of text
			convertView = inflater.inflate(R.layout.home_list_item, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.itemText);
		
		if(position == 0)
		{
			// The typeface is set on every branch because recycled rows move between header and
			// entry positions.
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setText(R.string.resources);
		}
		else if (position < resourceTypes.length + 1)
		{
			tv.setTypeface(Typeface.DEFAULT);
			// A new Resources value needs its own case here, or a recycled row keeps its old text.
			switch (resourceTypes[position -1])
			{
				case Calculators:
					tv.setText(parent.getContext().getString(R.string.calculators));
					break;
				case ClinicalTrials:
					tv.setText(parent.getContext().getString(R.string.clinical_trials));
					break;
				case DecisionTools:
					tv.setText(parent.getContext().getString(R.string.decision_tools));					
					break;
				case DrugReference:
					tv.setText(parent.getContext().getString(R.string.drug_reference));
					break;
				case Guidelines:
					tv.setText(parent.getContext().getString(R.string.guidelines));
					break;
				case PubMed:
					tv.setText(parent.getContext().getString(R.string.pubmed));
					break;
				case Specialties:
					tv.setText(parent.getContext().getString(R.string.specialties));
					break;
			}
		}
		else if (position == resourceTypes.length + 1)
		{
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setText(R.string.history);
		}
		else
		{
			tv.setTypeface(Typeface.DEFAULT);
			// Same offset as in getItem: with 7 types, position 11 reads history index 2.
			HistoryItem hi = historyItems.get(position - resourceTypes.length - 2);
			AppUtils.setHtmlText(tv, hi.Title);
		}

		return convertView;
	}
}
