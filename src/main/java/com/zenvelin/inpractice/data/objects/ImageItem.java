/*
 * An image content item whose equality depends only on its image URL.
 */
package com.zenvelin.inpractice.data.objects;

public class ImageItem extends ContentItem {
	private static final long serialVersionUID = 5180934281106981273L;
	
	public String Description;
	public String ImageUrl;
	public String Labeler;
	public String Name;
	
	/**
	 * Two items are equal only when both URLs are non-null and match. An item with a null URL
	 * equals no item at all, itself included.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageItem)) return false;
		ImageItem image = (ImageItem) o;
		if ((image.ImageUrl != null) && (ImageUrl != null))
			return ImageUrl.equals(image.ImageUrl);
		else
			return false;
	}
}
