/*
 * Content item with a primary and an alternate image URL. Whenever Jackson sets either URL, the
 * cached image at the resolved address is evicted, so the next load fetches it again. The two view
 * methods load the resolved URL into an ImageView. A URL starting with "http" is used as it is;
 * any other URL is appended to the production URL.
 */
package com.zenvelin.inpractice.data.objects;

import android.widget.ImageView;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AdContentItem extends ContentItem
{
	private static final long serialVersionUID = -2766840815994222878L;
	
	public String AlternateImageUrl;
	public String ImageUrl;
	
	@JsonProperty("ImageUrl")
	public void setImageUrl(String url)
	{
		ImageUrl = url;
		
		// url must be non-null, since startsWith is called on it. For "/img/a.png" the result is
		// the production URL followed directly by "/img/a.png"; no slash is added or removed here.
		ImageLoader.deleteCached( ImageUrl.startsWith("http") ? ImageUrl : ContentManager.getProductionUrl() + ImageUrl);
	}
	
	@JsonProperty("AlternateImageUrl")
	public void setAlternateImageUrl(String url)
	{
		AlternateImageUrl = url;
		
		ImageLoader.deleteCached( AlternateImageUrl.startsWith("http") ? AlternateImageUrl : ContentManager.getProductionUrl() + AlternateImageUrl);
	}
	
	/**
	 * Marked ignored so Jackson does not treat this method as a property setter.
	 */
	@JsonIgnore
	public void setPrimaryImage(ImageView view)
	{
		String url = ImageUrl.startsWith("http") ? ImageUrl : ContentManager.getProductionUrl() + ImageUrl;

		ImageLoader.load(url, view, null);
	}
	
	@JsonIgnore
	public void setAlternateImage(ImageView view)
	{
		String url = AlternateImageUrl.startsWith("http") ? AlternateImageUrl : ContentManager.getProductionUrl() + AlternateImageUrl;
		
		ImageLoader.load(url, view, null);
	}
}
