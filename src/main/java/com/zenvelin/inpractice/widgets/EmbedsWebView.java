/*
 * WebView controlled by three flags. HTML loads against the production server URL. Back can walk
 * the view's own history. A WebChromeClient is attached only while embeds are enabled.
 */
package com.zenvelin.inpractice.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenvelin.inpractice.data.ContentManager;

/**
 * WebView for content HTML and server pages. The flags are set by the fragments from their
 * arguments.
 */
public class EmbedsWebView extends WebView {

	boolean handleBackKey = false;
	/**
	 * Stored only. The tool: links themselves are routed by CaptiveWebViewClient, which reads the
	 * same argument.
	 */
	boolean handleTools = false;
	boolean embedsEnabled = false;

	/**
	 * Only the attribute constructor exists, so the view is meant to be inflated from a layout.
	 */
	public EmbedsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Relative links and images in the HTML resolve against the production server.
	 */
	public void setHTMLData(String html) {
		loadDataWithBaseURL(ContentManager.getProductionUrl(), html, "text/html", "utf-8", null);
	}

	/**
	 * When true, Back steps back through the pages opened in this view before it leaves the
	 * screen.
	 */
	public void setHandleBackKey(boolean handleBackKey) {
		this.handleBackKey = handleBackKey;
	}

	public void setHandleTools(boolean handleTools) {
		this.handleTools = handleTools;
	}

	/**
	 * When true, the page's embedded media and script dialogs are allowed, which a WebView needs a
	 * WebChromeClient for.
	 */
	public void setEmbedsEnabled(boolean embedsEnabled) {
		this.embedsEnabled = embedsEnabled;
		// Passing null removes a client set earlier, so turning embeds off after turning them on
		// also drops the WebChromeClient.
		setWebChromeClient(embedsEnabled ? new WebChromeClient() : null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only with history. Otherwise Back goes on to the usual handling.
		if (handleBackKey && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
