/*
 * A ContentItem that also holds a list of child ContentItems in SubItems.
 */
package com.zenvelin.inpractice.data.objects;

import java.util.ArrayList;

public class AboutResponse extends ContentItem 
{
	private static final long serialVersionUID = -8409717678655563272L;
	
	public ArrayList<ContentItem> SubItems;
}
