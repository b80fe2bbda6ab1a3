/*
 * Adapter over a list handed in by the caller, showing each entry as HTML text made of a date, the
 * chapter title and the text. Rows are reused, and each getView parses the posted date again.
 */
package com.zenvelin.inpractice.data.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.widgets.EmbedsTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per WhatsNewObject, written like HomeListAdapter's What's New rows.
 */
public class WhatsNewAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes show up after notifyDataSetChanged.
	 */
	ArrayList<WhatsNewObject> whatsNew;

	public WhatsNewAdapter(ArrayList<WhatsNewObject> whatsNew) {

		this.whatsNew = whatsNew;
	}

	public int getCount() {

		return whatsNew.size();
	}

	public Object getItem(int position) {

		return whatsNew.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {

		View view = v;

		if (view == null) {

			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.whats_new_item, null);
		}

		WhatsNewObject w = whatsNew.get(position);
		String dateText = w.DatePosted;
		// Shows only the date part of the posted time; on a parse failure the raw text is shown
		// as is.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM/dd/yy HH':'mm':'ss"); //Format 03/04/12 00:00:00

		try {

			Date d = formatter.parse(dateText);
			// The second formatter drops the time: the parsed Date is written back with only
			// month, day and two-digit year.
			formatter = new SimpleDateFormat("MM/dd/yy"); //Format 03/04/12
			dateText = formatter.format(d);
		} catch (Exception e) {

			// The stack trace is only logged, and the row still shows with the unparsed text.
			e.printStackTrace();
		}

		((EmbedsTextView) view.findViewById(R.id.itemText)).setHTMLData(dateText + " - "
				+ w.ChapterTitle + ": " + w.Text);

		return view;
	}
}
