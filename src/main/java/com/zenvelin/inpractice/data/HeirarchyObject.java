/*
 * Serializable holder for content, page, chapter and section ids, an index, an update date and a
 * share URL; the constructor sets only the last two.
 */
package com.zenvelin.inpractice.data;

import java.io.Serializable;

public class HeirarchyObject implements Serializable{
	private static final long serialVersionUID = 6060244560734281271L;
	public String contentId, pageId, chapterId, sectionId;
    public String LastUpdatedDate, shareUrl;
    public int index;

	public HeirarchyObject(String lastUpdatedDate, String shareUrl) {
		super();
		LastUpdatedDate = lastUpdatedDate;
		this.shareUrl = shareUrl;
	}
}
