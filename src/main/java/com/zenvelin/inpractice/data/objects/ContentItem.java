/*
 * Base serializable content record whose public fields are filled by Jackson. Alias setters map
 * other JSON keys (Url, LastUpdated, LastUpdatedDateTime, Text, Body) onto the same fields.
 * getAssetUrl resolves relative asset paths against the production server and escapes spaces.
 * getType maps the Type string to ContentType without regard to case. Two items are equal when
 * their Ids match, ignoring case.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ContentType;
import com.zenvelin.inpractice.data.ImageLoader;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ContentItem implements Serializable
{
	private static final long serialVersionUID = 2109700023169785164L;
	
	public String Id;
	public String AssetUrl;
	public String Type;
	public String Title;
	public String PublicationDate;
	public String Summary;
	public String LastUpdatedDate;
	public String AccreditationId;
	public String PocCertified;
	public String Caption;
	public String Content;
	public String PubMedId;
	public String ChapterUrl;
	public String ChapterPageTitle;
	public String ItemUrl;
	public String ShowCeCredit;
	
	public String getAssetUrl()
	{
		String url = null;
		
		// A missing asset path yields null rather than a bare server URL.
		if (AssetUrl == null)
			url = null;
		else if (AssetUrl.startsWith("http"))
			url = AssetUrl.replace(" ", "%20");
		else
		{
			// Relative asset paths are resolved against the production server
			String productionUrl = ContentManager.getProductionUrl();
			
			// The slash is added here and any leading slash is stripped below, so exactly one
			// separates the two parts.
			if(!productionUrl.endsWith("/"))
				productionUrl += "/";
			
			url = AssetUrl.startsWith("/" ) ? productionUrl + AssetUrl.substring(1) : productionUrl + AssetUrl;
			
			url = url.replace(" ", "%20");
		}
		
		return url;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ContentItem))
			return false;
		
		// This item's Id must be non-null; "ABC" equals "abc".
		return Id.equalsIgnoreCase(((ContentItem)o).Id);
	}
	
	@JsonProperty("Url")
	public void setUrl(String url)
	{
		AssetUrl = url;
	}
	
	@JsonProperty("LastUpdated")
	public void setLastUpdated(String lastUpdated)
	{
		LastUpdatedDate = lastUpdated;
	}
	
	@JsonProperty("LastUpdatedDateTime")
	public void setLastUpdatedDateTime(String lastUpdatedDatetime)
	{
		// Evicts the cached image at the current asset URL, which only works if Url was already
		// read from the JSON before this key.
		if(getAssetUrl()!=null)
		{
			ImageLoader.deleteCached(getAssetUrl());
		}
		LastUpdatedDate = lastUpdatedDatetime;
	}
	
	@JsonProperty("Text")
	public void setText(String text)
	{
		// Text and Body both write Content, so whichever key Jackson reads last wins.
		this.Content=text;
	}
	
	@JsonProperty("Body")
	public void setBody(String body)
	{
		Content=body;
	}
	
	public ContentType getType()
	{
		// A null or empty Type is treated as Undefined rather than matched.
		if(Type == null || Type.length() == 0)
			return ContentType.Undefined;
		
		if(Type.equalsIgnoreCase("Video"))
			return ContentType.Video;
		if(Type.equalsIgnoreCase("Supporter"))
			return ContentType.Supporter;
		if(Type.equalsIgnoreCase("Provider"))
			return ContentType.Provider;
		if(Type.equalsIgnoreCase("Table"))
			return ContentType.Table;
		if(Type.equalsIgnoreCase("Calculator"))
			return ContentType.Calculator;
		if(Type.equalsIgnoreCase("ExpertInsight"))
			return ContentType.ExpertInsight;
		if(Type.equalsIgnoreCase("AlgorithmInsight"))
			return ContentType.AlgorithmInsight;
		if(Type.equalsIgnoreCase("Guideline"))
			return ContentType.Guideline;
		if(Type.equalsIgnoreCase("HtmlContent"))
			return ContentType.HtmlContent;
		if(Type.equalsIgnoreCase("Resource"))
			return ContentType.Resource;
		if(Type.equalsIgnoreCase("EvidenceRating"))
			return ContentType.EvidenceRating;
		if(Type.equalsIgnoreCase("Figure"))
			return ContentType.Figure;
		if(Type.equalsIgnoreCase("Reference"))
			return ContentType.Reference;
		// Two server names, DrugReference and DrugToc, map to the same type.
		if(Type.equalsIgnoreCase("DrugReference") || Type.equalsIgnoreCase("DrugToc"))
			return ContentType.DrugReference;
		if(Type.equalsIgnoreCase("Drug"))
			return ContentType.Drug;
		if(Type.equalsIgnoreCase("Page"))
			return ContentType.Page;
		
		// Any unrecognised Type string falls back to Undefined.
		return ContentType.Undefined;	
	}
}
