package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.inpractice.R;

class ContentLoadRunnable implements Runnable {
	private final ContentUpdateReceiver receiver;

	ContentLoadRunnable(ContentUpdateReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Binds only when getView() is non-null, the loading layout is still visible (so content is not
	 * bound twice) and an item arrived.
	 */
	@Override
	public void run() {
			
		// Make sure we are still showing
		if (receiver.fragment.getView() != null && receiver.fragment.getView().findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE
				&& receiver.fragment.contentItem != null) {
			receiver.fragment.bindContent(receiver.fragment.getView());
		}
	}
}
