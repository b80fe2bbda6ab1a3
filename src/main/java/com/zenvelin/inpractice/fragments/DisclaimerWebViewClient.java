/*
 * Handles every link clicked in a ContentFragment's WebView. Links containing "medcalcdisclaimer"
 * are rebuilt on the production URL and opened with ACTION_VIEW, and all other links are
 * swallowed.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelin.inpractice.data.ContentManager;

class DisclaimerWebViewClient extends WebViewClient {
	private final ContentFragment fragment;

	DisclaimerWebViewClient(ContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		
		if(url.contains("medcalcdisclaimer")) {
			// Only the last path segment is kept, e.g. ".../medcalcdisclaimer/page.html" becomes
			// production URL + "page.html".
			String[] s = url.split("/");
			
			url = ContentManager.getProductionUrl() + s [s.length - 1];
			
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			fragment.startActivity(intent);
		}
		
		// Always handle the link
	    return true;
	}
}
