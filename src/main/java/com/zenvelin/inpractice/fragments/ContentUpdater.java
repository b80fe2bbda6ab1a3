package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

/**
 * Binds received content, but only while the loading screen is showing.
 */
class ContentUpdater implements Runnable {
	
	final PageContentReceiver receiver;
	
	ContentUpdater(PageContentReceiver receiver) {
		this.receiver=receiver;
	}
	
	@Override
	public void run() {
		View rootView = receiver.fragment.getView();
		if (rootView!=null) {
			
			// We only want to bind again before we've actually loaded content
			// If content is successfully loaded, then we want to request new details (like OCME)
			if (rootView.findViewById(R.id.loadingLayout).getVisibility()==View.VISIBLE) {
				// If the item is null, the loading screen stays up.
				if (receiver.fragment.contentItem!=null) {
					receiver.fragment.bindContent(rootView);
					// Request details (like OCME)
					receiver.fragment.requestPageDetails();
				}
			}
		}
	}

}
