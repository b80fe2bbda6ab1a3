/*
 * A serializable manifest entry that pairs an item identifier and product name with a content
 * string.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class ManifestItem implements Serializable {
	private static final long serialVersionUID = -3116016392637832296L;
	
	public String ItemId;
	public String JsonContent;
	public String Product;
}
