/*
 * MyContentFragment variant that shows its title bar, taking the title from the argument keyed
 * "com.zenvelin.inpractice.fragments" and falling back to the My CME string when that argument is
 * missing or empty.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.RequestListener;

public class MyCmeFragment extends MyContentFragment
		implements
				RequestListener {

	@Override
	public boolean isTitleVisible() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		String title = getArguments().getString(
				"com.zenvelin.inpractice.fragments", "");
		if (title == null || title.isEmpty()) {
			title = context.getString(R.string.my_cme);
		}

		return title;
	}
}
