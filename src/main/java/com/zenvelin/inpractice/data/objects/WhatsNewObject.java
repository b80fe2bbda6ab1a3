/*
 * A serializable announcement entry with its text, the related chapter id and title, and a posted
 * date kept as a string.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class WhatsNewObject implements Serializable {
	private static final long serialVersionUID = 2557806605382820725L;

	public String Id;
	public String Text;
	public String ChapterId;
	public String ChapterTitle;
	public String DatePosted;
	
}
