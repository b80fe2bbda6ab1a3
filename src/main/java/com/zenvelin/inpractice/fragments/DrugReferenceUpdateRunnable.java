/*
 * Runs on the UI thread after the drug database success broadcast, and redraws the fragment's
 * reference in its current view.
 */
package com.zenvelin.inpractice.fragments;

class DrugReferenceUpdateRunnable implements Runnable
{
	final ContentBroadcastReceiver receiver;

	DrugReferenceUpdateRunnable(ContentBroadcastReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void run()
	{
		DrugReferenceFragment.callShowReference(receiver.fragment, receiver.fragment.currentView());
	}
}
