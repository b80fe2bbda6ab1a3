/*
 * HistoryItem subtype that adds nothing and passes page id, title and share URL to the HistoryItem
 * constructor.
 */
package com.zenvelin.inpractice.data.objects;

public class DrugHistoryItem extends HistoryItem
{
	private static final long serialVersionUID = 1L;

	public DrugHistoryItem(String pageId, String title, String shareUrl)
	{
		super(pageId, title, shareUrl);
	}
}
