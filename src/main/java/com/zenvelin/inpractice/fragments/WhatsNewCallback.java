package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.util.Log;

import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;

import java.util.ArrayList;

import org.apache.http.StatusLine;

class WhatsNewCallback implements RequestListener {
	
	final HomeFragment fragment;

	
	WhatsNewCallback(HomeFragment fragment) {
		this.fragment = fragment;
	}

	
    /**
     * A server error is only logged and the list stays as it was. The adapter is updated on the UI
     * thread. If getActivity() is null, the items are dropped.
     */
    @Override
	public void onResponse(ResponseObject data) {
		
		if (data.Status.hasError())
			Log.d("ContentManager", "Server error: " + data.Status.Code + " : " + data.Status.Description + " : " + data.Status.Message);
		else {
			ArrayList<WhatsNewObject> items = ((GetWhatsNewRequest.GetWhatsNewResponseObject) data).Items;					

			
			Activity act = fragment.getActivity();
			
			if (act != null) {				
				act.runOnUiThread(new WhatsNewUpdateRunnable(this, items));
			}
		}
	}

	/**
	 * Status and transport errors are ignored, leaving the list unchanged.
	 */
	@Override
	public void onStatus(StatusLine status) {
    }

    @Override
	public void onError(Exception e) {
	}
}
