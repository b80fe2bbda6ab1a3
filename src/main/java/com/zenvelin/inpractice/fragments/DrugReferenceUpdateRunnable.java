package com.zenvelin.inpractice.fragments;

/**
 * Redraws the drug reference on the UI thread after ContentBroadcastReceiver stores it.
 */
class DrugReferenceUpdateRunnable implements Runnable
{
	final ContentBroadcastReceiver input;

	DrugReferenceUpdateRunnable(ContentBroadcastReceiver c)
	{
		input = c;
	}

	@Override
	public void run()
	{
		DrugReferenceFragment.callShowReference(input.input, input.input.currentView());
	}
}
