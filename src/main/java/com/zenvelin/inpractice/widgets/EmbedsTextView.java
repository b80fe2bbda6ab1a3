/*
 * TextView that renders HTML through AppUtils.setHtmlText and sets LinkMovementMethod, so link
 * spans in the rendered text respond to taps.
 */
package com.zenvelin.inpractice.widgets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;

/**
 * TextView for HTML fragments from the content, with their links clickable.
 */
public class EmbedsTextView extends TextView {

	public EmbedsTextView(Context context) {
		super(context);
	}

	public EmbedsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null clears the text.
	 */
	public void setHTMLData(String html) {
		AppUtils.setHtmlText(this, html);
		// Without a movement method the link spans show but do not react to taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
