/*
 * A serializable record of a visited page: its identifier, title and share URL.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class HistoryItem implements Serializable {
	private static final long serialVersionUID = -2949439608234422726L;
	
	public String PageId;
	public String Title;
	public String ShareUrl;
	
	/**
	 * Stores the three values exactly as given, with no null checks.
	 */
	public HistoryItem(String pageId, String title, String shareUrl) {
		PageId = pageId;
		Title = title;
		ShareUrl = shareUrl;
	}
}
