/*
 * Receives the result of the what's-new request queued by PageFragment.bindContent. Every outcome,
 * whether a server error, a status line, an exception or success, ends in updateWhatsNew so the
 * link's visibility is recomputed on the UI thread.
 */
package com.zenvelin.inpractice.fragments;

import android.util.Log;

import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;

import org.apache.http.StatusLine;

class WhatsNewListener implements RequestListener {
	
	final PageFragment fragment;
	
	WhatsNewListener(PageFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onResponse(ResponseObject response) {
		// An error response is only logged; whatsNewResponse keeps any earlier value, so the link
		// reflects the last successful answer.
		if (response.Status.hasError()) {
			Log.d("Page Fragment", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
			fragment.updateWhatsNew();
		}
		else {
			fragment.whatsNewResponse=(GetWhatsNewRequest.GetWhatsNewResponseObject)response;
			fragment.updateWhatsNew();
		}
	}

	@Override
	public void onStatus(StatusLine status) {
		fragment.updateWhatsNew();
	}

	@Override
	public void onError(Exception error) {
		fragment.updateWhatsNew();
	}

}
