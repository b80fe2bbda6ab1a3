/*
 * Runs on the UI thread after DetailsReceiver stores the CME label and currency flag. It pushes
 * the fragment's subtitle, id and URL to HomeActivity's action buttons. When the page is out of
 * date, it shows the refresh banner and starts a background content fetch.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;

class DetailsUpdater implements Runnable {

	final DetailsReceiver receiver;
	
	DetailsUpdater(DetailsReceiver receiver) {
		this.receiver=receiver;
	}
	
	@Override
	public void run() {
		View rootView = receiver.fragment.getView();
		if (rootView!=null) {
			((HomeActivity)receiver.fragment.getActivity()).updateActionButtons(receiver.fragment.getSubtitle(), receiver.fragment.getContentId(), receiver.fragment.getContentUrl());
			// Show refresh button
			if (!receiver.fragment.isCurrent) {
				rootView.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
				// Passing false keeps the page's text on screen while the fetch runs. Nulling
				// contentItem afterwards makes a tap on the banner only show the loading screen
				// until new content arrives.
				receiver.fragment.requestContent(false);
				receiver.fragment.contentItem = null;
			}
		}
	}

}
