/*
 * Serializable chapter data holding an id, title, author names, pages, supporting content items
 * and a last-reviewed string.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterContent implements Serializable
{
	private static final long serialVersionUID = 47665646240767792L;

	public String Id;
	public String Title;
	public ArrayList<String> Authors;
	public ArrayList<PageContent> Pages;
	public ArrayList<ContentItem> SupportingAssets;
	public String LastReviewed;
}
