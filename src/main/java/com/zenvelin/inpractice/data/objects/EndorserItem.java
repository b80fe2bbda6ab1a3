/*
 * An ad content item carrying an endorser's two intro text strings.
 */
package com.zenvelin.inpractice.data.objects;

public class EndorserItem extends AdContentItem {
	private static final long serialVersionUID = -7191201008753287094L;
	
	public String EndorserIntroText;
	public String EndorserTocIntroText;
}
