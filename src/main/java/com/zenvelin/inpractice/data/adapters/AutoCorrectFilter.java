/*
 * Filters autocomplete words by case-insensitive prefix, writes the matches straight into the
 * owning adapter's words, then tells the adapter to redraw or invalidate.
 */
package com.zenvelin.inpractice.data.adapters;

import android.widget.Filter;

import com.zenvelin.inpractice.AppUtils;

import java.util.ArrayList;

class AutoCorrectFilter extends Filter {
	final AutoCorrectAdapter owner;

	AutoCorrectFilter(AutoCorrectAdapter owner) {
		this.owner = owner;
	}

	@Override
	protected FilterResults performFiltering(CharSequence text) {
		
		FilterResults filterResults = new FilterResults();
		
		if (text != null) {
			String filterText = text.toString();
		
			ArrayList<String> autoComplete = new ArrayList<String>();
			boolean found = false;
			// Reloads the full list on each pass so a shorter query can widen the matches again.
			String[] words = AppUtils.loadAutoCompleteStrings(owner.context);
			for (int i = 0; i < words.length; i++) {
				
				if (words[i].toLowerCase().startsWith(filterText.toLowerCase())) {

					autoComplete.add(words[i]);
					found = true;					
				} else if (found) {

					// Stops at the first miss after a match, so matching words must sit together,
					// as in a sorted list; e.g. for "ca" over apple, cat, cave, dog the scan ends
					// at dog.
					break;
				}
				
			}
			
			owner.words = new String[autoComplete.size()];
			owner.words = autoComplete.toArray(owner.words);
			
			filterResults.values = autoComplete.toArray();
			filterResults.count = autoComplete.size();

			return filterResults;
		} else {
			
			// A null query returns empty results and leaves the owner's words unchanged.
			return filterResults;
		}
	}

	@Override
	protected void publishResults(CharSequence filterText, FilterResults results) {

		if (results != null && results.count > 0) {

			owner.notifyDataSetChanged();
		} else {

			// No matches invalidates the list view.
			owner.notifyDataSetInvalidated();
		}
	}
}
