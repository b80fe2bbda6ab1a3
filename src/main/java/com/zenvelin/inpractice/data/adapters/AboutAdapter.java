/*
 * Lists content items followed by one extra final row holding legal text with the app version and
 * build number. getView treats the null item at that last position as the about row. isEnabled
 * disables it, so only content rows reach onItemClick, which opens the tapped item through the
 * hosting BaseActivity.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.BaseActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Formatted once in the constructor; stays null if the version lookup or formatting throws.
	 */
	private String		aboutText;
	private ArrayList<ContentItem>	items;

	public AboutAdapter(Context c, ArrayList<ContentItem> items) {

		
		try {
			String version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			
			aboutText = String.format(c.getString(R.string.about_legal), version, c.getString(R.string.build_number));
		} catch (Exception e) {
			//not expecting, but make sure no exceptions happen
		}
		
		
		this.items = items;
	}

	public int getCount() {
		// One extra row for the about text, e.g. 4 items give 5 rows, with position 4 being the
		// about row.
		return items.size() + 1;
	}

	public Object getItem(int position) {

		return position >= items.size() ? null : items.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {

		View view = v;

		if (view == null) {

			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.about_item, null);
		}

		ContentItem item = (ContentItem) getItem(position);

		// Null marks the extra last row; content titles are rendered as HTML instead.
		if (item == null) {

			((TextView) view.findViewById(R.id.textView)).setText(aboutText);
		} else {

			AppUtils.setHtmlText(((TextView) view.findViewById(R.id.textView)),
					item.Title);
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {

		// Also keeps onItemClick from receiving the about row, whose item is null.
		return position < items.size();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ContentItem item = (ContentItem) getItem(position);

		BaseActivity context = (BaseActivity) view.getContext();
		context.showContent(item.Id, null, true);
	}
}
