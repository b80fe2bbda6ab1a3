/*
 * ContentItem that adds a single Risk string to the shared fields.
 */
package com.zenvelin.inpractice.data.objects;

public class DrugInteraction extends ContentItem
{
	private static final long serialVersionUID = -90749300777568618L;

	public String Risk;
}
