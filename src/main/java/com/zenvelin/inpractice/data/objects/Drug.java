/*
 * Drug content with interactions, images, sections and patient education items. The food and
 * disease interaction fields hold JSON text that is parsed into a DrugInteractionServerFormatHack
 * list. That list is then rendered as simple HTML.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.AppUtils;

import java.util.ArrayList;

public class Drug extends ContentItem
{
	private static final long serialVersionUID = -89597206398914921L;

	public String ItemUrl;
	public String Body;
	public ArrayList<DrugInteraction> DrugInteraction;
	public ArrayList<ImageItem> Images;
	public Lexicomp Lexicomp;
	public Drugsections Drugsections;
	public ArrayList<ContentItem> DrugPatientEducations;
	public String DrugFoodInteraction;
	public String DrugDiseaseInteraction;
	
	public String generateDiseaseInteractionHTML()
	{
		// Returns null when the JSON text cannot be parsed into a list.
		DrugInteractionServerFormatHack list = (DrugInteractionServerFormatHack) AppUtils.parseJson(DrugDiseaseInteraction, DrugInteractionServerFormatHack.class);
		
		if(list == null)
			return null;
			
		return genFromList(list);
	}
	
	
	public String generateFoodInteractionHTML()
	{
		DrugInteractionServerFormatHack list = (DrugInteractionServerFormatHack) AppUtils.parseJson(DrugFoodInteraction, DrugInteractionServerFormatHack.class);
		
		if(list == null)
			return null;
			
		return genFromList(list);
	}
	
	
	// Builds HTML from the interaction list, skipping empty and "n/a" entries
	private String genFromList(DrugInteractionServerFormatHack list)
	{
		// Top-level entries use h3 and nested sections use h2, with text in p. For example, Title
		// "Alcohol" with Text "n/a" and one section titled "Effect" with text "Raises risk" gives
		// "<h3>Alcohol</h3><h2>Effect</h2><p>Raises risk</p>". An empty list gives "".
		String html = "";
		
		for(DrugInteractionServerHack item : list)
		{
			if(item.Title != null && item.Title.length() > 0 && !item.Title.equalsIgnoreCase("n/a"))
			{
				html += "<h3>" + item.Title + "</h3>";
			}
			if(item.Text != null && item.Text.length() > 0 && !item.Text.equalsIgnoreCase("n/a"))
			{
				html += "<p>" + item.Text + "</p>";
			}
			if(item.Sections != null && item.Sections.size() > 0)
			{
				for(DrugInteractionServerHack section : item.Sections)
				{
					if(section.Title != null && section.Title.length() > 0 && !section.Title.equalsIgnoreCase("n/a"))
					{
						html += "<h2>" + section.Title + "</h2>";
					}
					if(section.Text != null && section.Text.length() > 0 && !section.Text.equalsIgnoreCase("n/a"))
					{
						html += "<p>" + section.Text + "</p>";
					}
				}
			}
		}	
		
		return html;
	}
}
