/*
 * Refreshes the fragment's current results adapter; the receiver posts it after appending a page.
 */
package com.zenvelin.inpractice.fragments;

class NotifyAdapterRunnable implements Runnable {
	
	final SearchResultReceiver receiver;
	
	NotifyAdapterRunnable(SearchResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.fragment.resultsAdapter.notifyDataSetChanged();
	}
}
