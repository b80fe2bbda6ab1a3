/*
 * Feeds a list with one row per DownloadableItem, showing title, size and version and one of four
 * action states. All three row buttons share one click listener supplied by the caller. Each
 * button's tag carries the row's position, so the listener can look the item up in the same list
 * that was passed in. The rows themselves are disabled, so only the buttons respond.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.DownloadableItem;

import java.util.ArrayList;

public class DownloadableItemsAdapter extends BaseAdapter
{
	/**
	 * Backing list used by reference; row positions index straight into it, so the caller must
	 * notify the adapter after changing it.
	 */
	ArrayList<DownloadableItem> downloadItems;
	View.OnClickListener clickListener;
	
	public DownloadableItemsAdapter(ArrayList<DownloadableItem> downloadItems, View.OnClickListener clickListener)
	{
		this.downloadItems = downloadItems;
		this.clickListener = clickListener;
	}
	
	@Override
	public int getCount()
	{
		return downloadItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return downloadItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	
	/**
	 * The whole row ignores list item clicks; the buttons inside still fire because they carry
	 * their own listeners.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context c = parent.getContext();
		// With no context nothing is inflated or bound, and convertView is returned as given,
		// which is null when no recycled view was passed.
		if (c != null)
		{
			if (convertView == null)
			{	
				LayoutInflater inflater = LayoutInflater.from(c);
				convertView = inflater.inflate(R.layout.settings_item, null);
				
				// Listeners are attached only on first inflation because a recycled view keeps
				// them.
				convertView.findViewById(R.id.removeLayout).setOnClickListener(clickListener);
				convertView.findViewById(R.id.downloadLayout).setOnClickListener(clickListener);
				convertView.findViewById(R.id.updateLayout).setOnClickListener(clickListener);
			}

			DownloadableItem item = downloadItems.get(position);

			((TextView) convertView.findViewById(R.id.titleText)).setText(item.Title);
			((TextView) convertView.findViewById(R.id.sizeText)).setText(item.getTotalSize());
			((TextView) convertView.findViewById(R.id.versionText)).setText(item.getVersion());
			
			View progressBar = convertView.findViewById(R.id.progressBar);
			View downloadedLayout = convertView.findViewById(R.id.downloadedLayout);
			View removeLayout =  convertView.findViewById(R.id.removeLayout);
			View downloadLayout =  convertView.findViewById(R.id.downloadLayout);
			View updateLayout =  convertView.findViewById(R.id.updateLayout);
			View reasonText =  convertView.findViewById(R.id.reasonText);
			
			// Tags are reset on every bind since a recycled row still carries the position of the
			// item it showed before.
			removeLayout.setTag(position);
			downloadLayout.setTag(position);
			updateLayout.setTag(position);
			
			// Everything is hidden first so a recycled row drops the previous item's state;
			// exactly one branch below shows views again.
			downloadedLayout.setVisibility(View.GONE);
			removeLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			updateLayout.setVisibility(View.GONE);
			reasonText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			
//			Batch download pending: show progress
//			Not downloaded: show Download button and reason
//			Update available: show Remove and Update buttons
//			Up to date: show Downloaded check and Remove button
			
			if(ContentManager.isBatchPending(item))
			{
				// This is checked first, so a pending item shows only progress even if it already
				// has cached data.
				progressBar.setVisibility(View.VISIBLE);
			}
			else if(!item.hasCachedData())
			{
				downloadLayout.setVisibility(View.VISIBLE);
				reasonText.setVisibility(View.VISIBLE);
			}
			else if(!item.isUpToDate())
			{
				updateLayout.setVisibility(View.VISIBLE);
				removeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				downloadedLayout.setVisibility(View.VISIBLE);
				removeLayout.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
}
