/*
 * Flattens a table of contents into a list of page entries in reading order. Sections and their
 * chapters come first, then top-level chapters. Each chapter's pages are walked depth first, so a
 * page comes before its sub-pages. Only pages whose isContentAvailable is true get an entry, which
 * holds the ids of its contents, section and chapter plus its own list position. Lookups by page
 * id ignore case and return the first match.
 */
package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.PageContent;
import com.zenvelin.inpractice.data.objects.SectionContent;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.io.Serializable;
import java.util.ArrayList;

public class ToCHeirarchy extends ArrayList<HeirarchyObject> implements Serializable {

	private static final long serialVersionUID = -3336530897816435431L;

	public ToCHeirarchy(TableOfContents appToC) {
		if (appToC.Sections != null) {
			for (SectionContent s : appToC.Sections) {
				parseSection(appToC, s);
			}
		}
		if (appToC.Chapters != null) {
			for (ChapterContent c : appToC.Chapters) {
				parseChapter(appToC, c);
			}
		}

	}

	@Override
	public int indexOf(Object o) {
		int index = -1;
		if (o instanceof HeirarchyObject) {
			index = super.indexOf(o);
		} else if (o instanceof String) {
			for (int i = 0; i < this.size(); i++) {
				if (this.get(i).pageId.equalsIgnoreCase((String) o)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns null when no entry matches. It is a linear scan, so cost grows with the list.
	 */
	public HeirarchyObject get(String pageid)
	{
		HeirarchyObject out = null;
		HeirarchyObject ho;
		for (int i = 0; i < this.size(); i++) {
			ho = this.get(i);
			if (ho.pageId.equalsIgnoreCase(pageid)) {
				out = ho;
				break;
			}
		}
		return out;
	}

	private void parseSection(TableOfContents appToC, SectionContent section) {
		// Unlike the top-level lists, section.Chapters and chapter.Pages are iterated without a
		// null check, so they must be non-null.
		for (ChapterContent c : section.Chapters) {
			parseChapter(appToC, section, c);
		}
	}

	private void parseChapter(TableOfContents appToC, SectionContent section, ChapterContent chapter) {
		for (PageContent p : chapter.Pages) {
			parsePage(appToC, section, chapter, p);
		}
	}

	private void parseChapter(TableOfContents appToC, ChapterContent chapter) {
		for (PageContent p : chapter.Pages) {
			parsePage(appToC, chapter, p);
		}
	}

	private void parsePage(TableOfContents appToC, SectionContent section, ChapterContent chapter, PageContent page) {
		// A page without available content gets no entry, but its sub-pages are still visited.
		if (page.isContentAvailable()) {
			HeirarchyObject ho = new HeirarchyObject(page.LastUpdatedDate, page.ItemUrl);

			ho.contentId = appToC.Id;
			ho.sectionId = section.Id;
			ho.chapterId = chapter.Id;
			ho.pageId = page.Id;
			// index is taken before add, so it equals the entry's position; the first entry gets
			// 0.
			ho.index = size();
			add(ho);
		}
		if (page.Pages != null) {
			for (PageContent p : page.Pages) {
				parsePage(appToC, section, chapter, p);
			}
		}
	}

	private void parsePage(TableOfContents appToC, ChapterContent chapter, PageContent page) {
		if (page.isContentAvailable()) {
			HeirarchyObject ho = new HeirarchyObject(page.LastUpdatedDate, page.ItemUrl);

			ho.contentId = appToC.Id;
			// A null sectionId marks a page under a top-level chapter that belongs to no section.
			ho.sectionId = null;
			ho.chapterId = chapter.Id;
			ho.pageId = page.Id;
			ho.index = size();
			add(ho);
		}
		if (page.Pages != null) {
			for (PageContent p : page.Pages) {
				parsePage(appToC, chapter, p);
			}
		}
	}

}
