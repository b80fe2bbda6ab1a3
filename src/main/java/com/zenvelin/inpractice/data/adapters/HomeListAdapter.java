/*
 * Builds the home list in two sections: a resources header followed by one row per Resources
 * value, then a what's-new header followed by one row per news entry. getItem, isEnabled and
 * getView map positions with the same offsets. Headers give null items, and only resource rows are
 * enabled. News rows show as HTML in an EmbedsTextView, with the posted date shortened.
 */
package com.zenvelin.inpractice.data.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.widgets.EmbedsTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeListAdapter extends BaseAdapter {

	Resources[] sections;
	ArrayList<WhatsNewObject> whatsNew;

	public HomeListAdapter() {

		setWhatsNew(new ArrayList<WhatsNewObject>());
	}
	
	public void setWhatsNew(ArrayList<WhatsNewObject> whatsNew) {
		
		// Resources are reloaded on every call, so the section rows always match the enum.
		sections = Resources.values();
		this.whatsNew = whatsNew;
	}

	public int getCount() {

		int count = 0;

		if (sections.length > 0) {

			// Each non-empty section adds one row for its header; e.g. 7 resources and 3 news
			// entries give 8 + 4 = 12 rows.
			count += sections.length + 1;
		}

		if (whatsNew.size() > 0) {

			count += whatsNew.size() + 1;
		}

		return count;
	}

	public Object getItem(int position) {

		Object item = null;

		// Position 0 and the what's-new header at sections.length + 1 stay null.
		if (position != 0) {

			if (position < sections.length + 1) {

				item = sections[position - 1];
			} else if (position != sections.length + 1) {

				// With 7 sections, position 9 maps to news index 9 - 7 - 2 = 0.
				item = whatsNew.get(position - sections.length - 2);
			}
		}

		return item;
	}

	public long getItemId(int position) {

		return position;
	}

	public boolean isEnabled(int position) {

		Object obj = getItem(position);
		// News entries and headers are not Resources, so only resource rows are clickable.
		return obj instanceof Resources;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public View getView(int position, View v, ViewGroup parent) {

		View view = v;

		if (view == null) {

			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.home_list_item, null);
		}

		final TextView itemTextView = (TextView) view.findViewById(R.id.itemText);
		final EmbedsTextView webTextView = (EmbedsTextView) view.findViewById(R.id.webText);

		if (position == 0) {

			itemTextView.setVisibility(View.VISIBLE);
			webTextView.setVisibility(View.GONE);
			// The typeface is set in every branch because a recycled view may have been a header.
			itemTextView.setTypeface(Typeface.DEFAULT_BOLD);
			
			itemTextView.setText(R.string.resources);
		} else if (position < sections.length + 1) {

			itemTextView.setVisibility(View.VISIBLE);
			webTextView.setVisibility(View.GONE);
			itemTextView.setTypeface(Typeface.DEFAULT);

			Resources r = sections[position - 1];

			switch (r) {

			case Calculators:
				itemTextView.setText(parent.getContext().getString(R.string.calculators));
				break;

			case ClinicalTrials:
				itemTextView.setText(parent.getContext().getString(R.string.clinical_trials));
				break;

			case DecisionTools:
				itemTextView.setText(parent.getContext().getString(R.string.decision_tools));
				break;

			case Guidelines:
				itemTextView.setText(parent.getContext().getString(R.string.guidelines));
				break;

			case DrugReference:
				itemTextView.setText(parent.getContext().getString(R.string.drug_reference));
				break;

			case Specialties:
				itemTextView.setText(parent.getContext().getString(R.string.specialties));
				break;

			case PubMed:
				itemTextView.setText(parent.getContext().getString(R.string.pubmed));
				break;
			}
		} else if (position == sections.length + 1) {

			itemTextView.setVisibility(View.VISIBLE);
			webTextView.setVisibility(View.GONE);
			itemTextView.setTypeface(Typeface.DEFAULT_BOLD);
			
			itemTextView.setText(R.string.whats_new);
		} else {

			WhatsNewObject w = whatsNew.get(position - sections.length - 2);
			String dateText = w.DatePosted;
			// Parses the posted timestamp and keeps only the date; if parsing fails, the raw
			// DatePosted text is shown.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"MM/dd/yy HH':'mm':'ss"); //Format 03/04/12 00:00:00

			try {

				Date d = formatter.parse(dateText);
				formatter = new SimpleDateFormat("MM/dd/yy"); //Format 03/04/12
				dateText = formatter.format(d);
			} catch (Exception e) {

				e.printStackTrace();
			}

			itemTextView.setVisibility(View.GONE);
			webTextView.setVisibility(View.VISIBLE);
			webTextView.setHTMLData(dateText + " - " + w.ChapterTitle + ": "
					+ w.Text);
		}

		return view;
	}

}
