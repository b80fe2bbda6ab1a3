/*
 * A serializable section with a title, an identifier and its chapters; TableOfContents matches
 * sections by Id.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionContent implements Serializable {
	private static final long serialVersionUID = 1390748773995380927L;

	public String Title;
	public String Id;
	public ArrayList<ChapterContent> Chapters;
}
