/*
 * An ad content item adding a partners intro text string.
 */
package com.zenvelin.inpractice.data.objects;

public class PartnerItem extends AdContentItem {
	private static final long serialVersionUID = 1358578261184280540L;
	
	public String PartnersIntroText;
}
