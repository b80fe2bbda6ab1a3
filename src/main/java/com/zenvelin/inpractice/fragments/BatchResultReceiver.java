/*
 * Turns content-service batch broadcasts into feedback for the settings screen and relays each
 * handled intent to SettingsFragment.processIntent. A failure raises an error dialog. A finished
 * batch is matched by its target id against the calculators, the drug database or each table of
 * contents, and the match is marked cached with no update pending. Before relaying, the intent is
 * stamped with an override flag so this receiver ignores its later rebroadcast.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.TableOfContents;
import com.zenvelin.inpractice.data.requests.RequestBatch;

class BatchResultReceiver extends BroadcastReceiver{

	final SettingsFragment owner;
	BatchResultReceiver(SettingsFragment owner){
		
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		FragmentActivity activity = owner.getActivity();
		// The whole method is skipped when the fragment is detached, or when the intent already
		// carries the override flag set below, which marks a broadcast this receiver has already
		// relayed.
		if(activity != null && !intent.getBooleanExtra("inPractice.Boolean.OVERRIDE_VISIBLE", false)){
			
			if("inpractice.ContentManager.ACTION_BATCH_FAILURE".equals(intent.getAction())){
				
				// A failure that carries an exception message shows it in the network error
				// dialog; without one, the generic download error dialog is shown.
				if(intent.hasExtra("inpractice.String.EXTRA_EXCEPTION")){
					DialogHelper.showNetworkErrorDialog(activity, intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), true);
				}
				else{
					DialogHelper.showDialog(activity, owner.getString(R.string.error_download_title), owner.getString(R.string.error_download_body), owner.getString(R.string.ok));
				}
			}
			
			// Check whether a finished batch is carried; a failed one is not marked cached.
			else if(intent.hasExtra("inpractice.RequestBatch.EXTRA_BATCH")){
				
				// Is this a batch of all calculators?
				if(((RequestBatch)intent.getSerializableExtra("inpractice.RequestBatch.EXTRA_BATCH")).isGUIDBatch(ContentManager.getCalculatorToolsId())){
					
					// Update the calculators to reflect it.
					ContentManager.getCalculators(owner.getActivity()).setDataCached();
					ContentManager.getCalculators(owner.getActivity()).setDownloadUpdateIsNeeded(false);
				}
				else if(((RequestBatch)intent.getSerializableExtra("inpractice.RequestBatch.EXTRA_BATCH")).isGUIDBatch(ContentManager.getDrugDatabaseId())){
					
					// Update the drugs to reflect it.
					ContentManager.getDrugReference(owner.getActivity()).setDataCached();
					ContentManager.getDrugReference(owner.getActivity()).setDownloadUpdateIsNeeded(false);
				}
				else{
					// Set the appropriate TOC to be cached.
					for(TableOfContents toc : ContentManager.getTocsCopy()){
						
						if(((RequestBatch)intent.getSerializableExtra("inpractice.RequestBatch.EXTRA_BATCH")).isGUIDBatch(toc.Id)){
							
							toc.setDataCached();
							toc.setDownloadUpdateIsNeeded(false);
						}
					}
				}
			}

			// Set before relaying because RefreshItemsTask broadcasts this same intent again, and
			// the flag makes the check above drop it.
			intent.putExtra("inPractice.Boolean.OVERRIDE_VISIBLE", true);
			
			owner.processIntent(intent);
		}
	}
}
