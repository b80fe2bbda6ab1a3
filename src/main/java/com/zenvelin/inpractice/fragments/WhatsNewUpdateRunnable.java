/*
 * Runs on the UI thread to hand a what's-new list to the HomeFragment adapter and redraw the list.
 */
package com.zenvelin.inpractice.fragments;

import java.util.ArrayList;

class WhatsNewUpdateRunnable implements Runnable {

	final WhatsNewCallback callback;
	final ArrayList items;
	
	WhatsNewUpdateRunnable(WhatsNewCallback callback, ArrayList items) {
		this.callback = callback;
		this.items = items;
	}
	
	@Override
	public void run() {
		
		// Posted by WhatsNewCallback only after a successful response with a live activity.
		callback.fragment.adapter.setWhatsNew(items);
		callback.fragment.adapter.notifyDataSetChanged();
	}
}
