/*
 * Waits for a content broadcast about the drug database and passes the result to its
 * DrugReferenceFragment. Broadcasts for any other GUID are ignored. On failure it unregisters
 * itself and shows the network error dialog with the exception text from the broadcast. On success
 * it unregisters itself, stores the delivered DrugReference on the fragment and posts
 * DrugReferenceUpdateRunnable to the UI thread.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.DrugReference;

class ContentBroadcastReceiver extends BroadcastReceiver
{
	final DrugReferenceFragment fragment;

	ContentBroadcastReceiver(DrugReferenceFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String incomingGuid = intent.getStringExtra("inpractice.String.EXTRA_GUID");

		// equals is called on the stored id, so a broadcast without a GUID extra simply fails to
		// match.
		if (ContentManager.getDrugDatabaseId().equals(incomingGuid))
		{
			String action = intent.getAction();

			if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action))
			{
				try
				{
					// unregisterReceiver throws IllegalArgumentException for a receiver that is
					// not registered. The empty catch lets the dialog still show.
					fragment.getActivity().unregisterReceiver(this);
				}
				catch (Exception e)
				{
				}
				String message = intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION");
				DialogHelper.showNetworkErrorDialog(fragment.getActivity(), message, true);
			}
			else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action))
			{
				String guid = intent.getStringExtra("inpractice.String.EXTRA_GUID");

				if (ContentManager.getDrugDatabaseId().equals(guid))
				{
					Activity activity = fragment.getActivity();

					if (activity != null)
					{
						try
						{
							activity.unregisterReceiver(this);
						}
						catch (Exception e)
						{
						}
						fragment.reference = (DrugReference) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
						activity.runOnUiThread(new DrugReferenceUpdateRunnable(this));
					}
				}
			}
		}
	}
}
