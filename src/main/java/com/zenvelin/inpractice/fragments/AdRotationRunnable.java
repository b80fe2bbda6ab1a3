/*
 * Steps the home screen's ad area through partner, funder, endorser and sponsor displays, one per
 * run. The HomeFragment show methods repost this task on the fragment's handler, so the cycle
 * lasts until that handler is cleared.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.view.View;

class AdRotationRunnable implements Runnable {
	int step;

	final HomeFragment fragment;
	
	AdRotationRunnable(HomeFragment fragment) {
		this.fragment = fragment;
		
		// Starts at -1 so the first run increments it to 0 and shows the partner.
		step = -1;
	}

	@Override
	public void run() {
		Activity act = fragment.getActivity();
		View v = fragment.getView();

		if (v == null || act == null) {
			if (fragment.handler != null)
				fragment.handler.postDelayed(fragment.rotateTask, 250L);
		} else {			
			step++;
			
			// Past 2, every run shows sponsors; step returns to -1, restarting at partner, only
			// when showSponsors reports the last supporter.
			if (step == 0)
				fragment.showPartnerAd(act, v);
			else if (step == 1)
				fragment.showFunder(act, v);
			else if (step == 2)
				fragment.showEndorser(act, v);
			else if (fragment.showSponsors(act, v)) 
				step = -1;
		}
	}
}
