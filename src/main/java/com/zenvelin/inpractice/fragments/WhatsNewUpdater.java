/*
 * Runs on the UI thread, posted by PageFragment.updateWhatsNew. It shows the what's-new link only
 * when a stored response has at least one item and hides it otherwise. If the fragment has no
 * view, it does nothing.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class WhatsNewUpdater implements Runnable {

	final PageFragment fragment;
	
	WhatsNewUpdater(PageFragment fragment) {
		this.fragment=fragment;
	}
	
	@Override
	public void run() {
		View rootView = fragment.getView();
		if (rootView!=null) {
			if (fragment.whatsNewResponse!=null&&fragment.whatsNewResponse.Items.size()>0) {
				rootView.findViewById(R.id.whatsNewText).setVisibility(View.VISIBLE);
			}
			else {
				rootView.findViewById(R.id.whatsNewText).setVisibility(View.GONE);
			}
		}
	}

}
