package com.zenvelin.inpractice.fragments;

import java.util.ArrayList;

class WhatsNewUpdateRunnable implements Runnable {

	final WhatsNewCallback outer;
	final ArrayList items;
	
	WhatsNewUpdateRunnable(WhatsNewCallback outer, ArrayList items) {
		this.outer = outer;
		this.items = items;
	}
	
	@Override
	public void run() {
		
		// notifyDataSetChanged is required for the ListView to redraw with the new items.
		outer.fragment.adapter.setWhatsNew(items);
		outer.fragment.adapter.notifyDataSetChanged();
	}
}
