/*
 * A content item for one drug, adding its brand names text.
 */
package com.zenvelin.inpractice.data.objects;

public class DrugReferenceEntry extends ContentItem {
	private static final long serialVersionUID = -231090302922967560L;
	public String BrandNames;
}
