/*
 * Describes one downloadable product's table of contents, holding chapters either directly or
 * grouped into sections, along with guideline categories and sponsor lists. After the object is
 * built, updateHeirarchyForPage must run to create mToCHeirarchy. findGUID, the previous and next
 * lookups and getGUIDsList all read that list, and they throw NullPointerException if it was never
 * built. Navigation finds the section and chapter for a HeirarchyObject by matching ids against
 * Sections. When no section matches, it falls back to the top-level Chapters.
 */
package com.zenvelin.inpractice.data.objects;

import android.content.Context;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.ToCHeirarchy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TableOfContents extends DownloadableItem {
	private static final long serialVersionUID = 4608034203797836177L;

	public String ProductVersion;
	public String ProductSize;
	public String ProductDescription;
	
	public String TextBookId;
	public String TextBookTitle;
	
	public ArrayList<ContentItem> Providers;
	public ArrayList<ContentItem> Supporters;
	public ArrayList<GuidelineContent> GuidelineCategory;
	public ArrayList<ChapterContent> Chapters;
	public ArrayList<SectionContent> Sections;
	public ArrayList<PartnerItem> Partners;
	public ArrayList<EndorserItem> Endorsers;
	
	public String DrugCollection;
	public String DrugCollectionTitle;
	
	public String ToolCollection;
	public String ToolCollectionTitle;
	
	public String GuidelinesCollection;
	public String GuidelinesCollectionTitle;
	public String SpecialtyCollection;
	public String SpecialtyCollectionTitle;

	/**
	 * Parses the inherited LastUpdatedDate with a US month/day/year pattern, where kk is the hour
	 * of the day from 1 to 24. Any failure, including a null string, is logged and replaced with
	 * the current time, so this method never returns null.
	 */
	public Date getLastUpdated() {
		Date updated = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy kk:mm:ss", Locale.US);
			updated = formatter.parse(LastUpdatedDate);	
		} catch (Exception e) {
			e.printStackTrace();
			updated = new Date(System.currentTimeMillis());
		}
		
		return updated;
	}
	
	/**
	 * Returns the category that holds a guideline whose Id matches case-insensitively. Returns
	 * null when the argument is null or nothing matches. GuidelineCategory and each category's
	 * Guidelines list must be non-null, or the loop throws.
	 */
	public GuidelineContent findGuideline(String guideline) {
		GuidelineContent guidelines = null;
		if (guideline == null) return guidelines;
		
		for (GuidelineContent gc : GuidelineCategory) {
			for (ContentItem ci : gc.Guidelines) {
				if (guideline.equalsIgnoreCase(ci.Id)) {
					return gc;
				}
			}
		}
		return guidelines;
	}

	/**
	 * An indexed list of HeirarchyObject entries built from this object; it stays null until
	 * updateHeirarchyForPage runs.
	 */
	public ToCHeirarchy mToCHeirarchy;
	
	/**
	 * Replaces any earlier list with one built from this object's current fields.
	 */
	public void updateHeirarchyForPage() {
		mToCHeirarchy = new ToCHeirarchy(this);
	}
	
	public HeirarchyObject findGUID(String guid) {
		HeirarchyObject ho = null;
		// indexOf gets the guid string itself; a result of -1 means no match, and the method then
		// returns null.
		int idx = mToCHeirarchy.indexOf(guid);
		
		if(idx > -1) ho = mToCHeirarchy.get(idx);
		
		return ho;
	}
	
	/**
	 * Relies on ho.index being the entry's position in mToCHeirarchy. Returns null at index 0, or
	 * when the entry before has a different chapterId compared case-insensitively, so stepping
	 * back stops at the start of the chapter. Example: entries 4 and 5 belong to chapters A and B,
	 * so stepping back from 5 returns null.
	 */
	public HeirarchyObject getPreviousHeirarchy(HeirarchyObject ho) {
		HeirarchyObject pho = null;
		
		if(ho.index != 0) {
			pho = mToCHeirarchy.get(ho.index - 1);
			
			// Prevent going past the beginning of the chapter
			if(!ho.chapterId.equalsIgnoreCase(pho.chapterId)) {
				pho = null;
			}
		}
		
		return pho;
	}
	
	public HeirarchyObject getNextHeirarchy(HeirarchyObject ho) {
		HeirarchyObject hno = null;
		
		// The size check stops at the last entry: with a size of 10, index 9 returns null without
		// reading index 10.
		if(ho.index != mToCHeirarchy.size() - 1) {
			hno = mToCHeirarchy.get(ho.index + 1);
			
			// Prevent passing the end of the chapter
			if(!ho.chapterId.equalsIgnoreCase(hno.chapterId)) {
				hno = null;
			}
		}
		
		return hno;
	}
	
	/**
	 * A linear search by exact, case-sensitive Id. Returns null for a null object, a null or empty
	 * Sections list, a null sectionId, or no match.
	 */
	public SectionContent getSection(HeirarchyObject ho) {
		SectionContent content = null;
		
		if(ho != null && hasValidSections() && ho.sectionId != null) {
			for(SectionContent sc : Sections) {
				if(sc.Id.equals(ho.sectionId)) {
					content = sc;
					break;
				}
			}
		}
		
		return content;
	}
	
	/**
	 * Searches the matched section's chapters, or the top-level Chapters when no section matches;
	 * the list chosen must be non-null. Chapter ids are compared case-sensitively here, unlike the
	 * case-insensitive checks in the previous and next lookups.
	 */
	public ChapterContent getChapter(HeirarchyObject ho) {
		ChapterContent content = null;
		
		if(ho != null) {
			SectionContent section = getSection(ho);
			ArrayList<ChapterContent> chapters = section != null ? 
				section.Chapters : Chapters;
			
			for(ChapterContent cc : chapters) {
				if(cc.Id.equals(ho.chapterId)) {
					content = cc;
					break;
				}
			}
		}
		
		return content;
	}
	
	@Override
	public String getTotalSize() {
		return ProductSize;
	}

	@Override
	public String getVersion() {
		return ProductVersion;
	}
	
	/**
	 * Collects every page id in hierarchy order, then the supporting asset ids of chapters inside
	 * sections, then those of top-level chapters. Duplicate ids are kept, and the initial capacity
	 * counts only the hierarchy entries.
	 */
	@Override
	public ArrayList<String> getGUIDsList(Context context) {
		
		ArrayList<String> guids = new ArrayList<String>(mToCHeirarchy.size());
		
		for(HeirarchyObject ho : mToCHeirarchy) {
			guids.add(ho.pageId);
		}
		
		if(Sections != null) {
			for(SectionContent sc : Sections) {
				for(ChapterContent cc : sc.Chapters) {
					for(ContentItem ci : cc.SupportingAssets) {
						guids.add(ci.Id);
					}
				}
			}
		}
		
		if(Chapters != null) {
			for(ChapterContent cc : Chapters) {
				for(ContentItem ci : cc.SupportingAssets) {
					guids.add(ci.Id);
				}
			}
		}
		
		return guids;
	}

	@Override
	public void updateCachedData(Context context) {
		// A null context leaves mIsUpToDate unchanged instead of calling ContentManager.
		if(context != null)
			mIsUpToDate = !ContentManager.isTocOutdated(context, Id);
	}

	@Override
	public void removeEntitledContent(Context context) {
		ContentManager.removeTocContent(context, this);
	}
	
	/**
	 * getSection uses this to skip its search when there are no sections.
	 */
	public boolean hasValidSections() {
		return Sections != null && Sections.size() > 0;
	}
}
