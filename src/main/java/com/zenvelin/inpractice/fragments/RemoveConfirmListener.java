/*
 * Starts a RemoveItemTask for the row index captured when the confirmation dialog was built,
 * whenever the dialog button it is attached to is clicked.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

class RemoveConfirmListener implements DialogInterface.OnClickListener {

	final SettingsFragment owner;
	final int position;
	
	RemoveConfirmListener(SettingsFragment owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Initialize and execute a removal task.
		new RemoveItemTask(this).execute(null, null);
	}
}
