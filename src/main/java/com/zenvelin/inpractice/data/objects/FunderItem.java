/*
 * An ad content item for a funder, holding its name and two intro text strings.
 */
package com.zenvelin.inpractice.data.objects;

public class FunderItem extends AdContentItem {
	private static final long serialVersionUID = 547816882807458013L;
	
	public String Name;
	public String FundersIntroText;
	public String FunderTocIntroText;
	
}
