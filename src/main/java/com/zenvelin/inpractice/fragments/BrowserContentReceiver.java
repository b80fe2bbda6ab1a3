/*
 * Waits for the content manager's result for the item the browser fragment is waiting on. A
 * failure shows the network error dialog with the exception text, and a success loads that item
 * into the fragment. In both cases the receiver first removes itself from the host activity, so
 * that a later matching broadcast no longer reaches it.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogHelper;

/**
 * Reacts only to content-manager broadcasts whose GUID matches the fragment's pendingGuid. Results
 * for other items are ignored.
 */
class BrowserContentReceiver extends BroadcastReceiver {

	final BrowserFragment fragment;

    BrowserContentReceiver(BrowserFragment owner) {
        this.fragment = owner;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// pendingGuid must be non-null because equals is called on it. A missing EXTRA_GUID just
		// fails the match.
		if (fragment.pendingGuid.equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
			// Other actions that carry the matching GUID fall through both branches and change
			// nothing.
			final String action = intent.getAction();
			if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
				try {
					// One-shot: the receiver unregisters on either outcome. The exception from an
					// already-unregistered receiver is swallowed.
					fragment.getHostActivity().unregisterReceiver(this);
				} catch (Exception e) {
					// receiver not registered
				}
				final String error = intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION");
				DialogHelper.showNetworkErrorDialog(fragment.getHostActivity(), error, false);
			} else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
				try {
					fragment.getHostActivity().unregisterReceiver(this);
				} catch (Exception e) {
					// receiver not registered
				}				
				// The fragment may have been detached by the time the broadcast arrives. Skip the
				// reload then.
				if (fragment.getHostActivity() != null) {
					// pendingGuid is read again here, so the load uses whatever value the fragment
					// holds when the broadcast arrives.
					fragment.loadItem(fragment.pendingGuid);
				}
			}
		}
	}

}
