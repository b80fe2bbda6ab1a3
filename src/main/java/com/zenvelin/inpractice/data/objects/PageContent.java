/*
 * A content item for a tree of pages, in which each page may nest child pages.
 */
package com.zenvelin.inpractice.data.objects;

import java.util.ArrayList;

public class PageContent extends ContentItem {
	
	private static final long serialVersionUID = -4367500130592004428L;

	/**
	 * Kept as a string. isContentAvailable returns true only for "true" in any letter case, so
	 * null or any other text means there is no content.
	 */
	public String HasContent;
	public ArrayList<PageContent> Pages;
	
	public boolean isContentAvailable() {
		if (HasContent != null && HasContent.equalsIgnoreCase("true")) {
			return true;
		}
		
		return false;
	}
}
