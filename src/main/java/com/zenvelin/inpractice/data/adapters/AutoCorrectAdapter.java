/*
 * Shows autocomplete suggestions from a word list loaded through AppUtils. getCount, getItem and
 * getView all read the words array, which AutoCorrectFilter replaces with the current matches, so
 * the list shrinks or grows with the typed text.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;

public class AutoCorrectAdapter extends ArrayAdapter {

	/**
	 * Starts as the full list; the filter swaps in the matching subset.
	 */
	String[] words;
	Context context;

	@Override	
	public Object getItem(int position) {
		
		// Returns the word string for the row rather than the item the superclass stores.
		return getWord(position);
	}

	public AutoCorrectAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId, AppUtils.loadAutoCompleteStrings(context));
		
		words = AppUtils.loadAutoCompleteStrings(context);
		this.context = context;
	}

	public int getCount() {

		return words.length;
	}

	public String getWord(int position) {

		return words[position];
	}

	@Override
	public Filter getFilter() {
		
		return new AutoCorrectFilter(this);
	}
	
	public View getView(int position, View v, ViewGroup parent) {

		View view = v;

		if (view == null) {

			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.auto_correct_layout, null);
		}

		((TextView) view.findViewById(R.id.textView)).setText(words[position]);

		return view;
	}
}
