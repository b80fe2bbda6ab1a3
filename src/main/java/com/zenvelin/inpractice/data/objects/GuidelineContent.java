/*
 * Groups content items into one guideline category; TableOfContents.findGuideline searches these
 * lists by Id.
 */
package com.zenvelin.inpractice.data.objects;

import java.util.ArrayList;

public class GuidelineContent extends ContentItem {
	private static final long serialVersionUID = -8538105791759771535L;
	
	public ArrayList<ContentItem> Guidelines;
}
