/*
 * Lets MyContentFragment call loadContent on the UI thread once every pending session has been
 * submitted.
 */
package com.zenvelin.inpractice.fragments;

class MyContentNavigateRunnable implements Runnable {

	final MyContentFragment fragment;

	MyContentNavigateRunnable(
			MyContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadContent();
	}
}
