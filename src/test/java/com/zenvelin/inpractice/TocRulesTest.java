/*
 * Parses a small hand-built table of contents and checks the flat page list that
 * updateHeirarchyForPage builds from it, along with lookup and neighbour queries on that list. The
 * JSON is written with single quotes for readability and converted to double quotes before
 * parsing.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page order a table of contents gives (previous / next, up, prefetch). */
@RunWith(RobolectricTestRunner.class)
public class TocRulesTest {
	/**
	 * Pages nest three deep under c1 (p2 holds p3, which holds p4), and c3 sits outside any
	 * section. HasContent is a string, written once as TRUE for p3, which the list still includes.
	 */
	static final String TOC = ("{'Id':'t','Title':'T','Sections':[{'Id':'s1','Chapters':["
			+ "{'Id':'c1','Pages':[{'Id':'p1','HasContent':'true'},{'Id':'p2','HasContent':'false','Pages':[{'Id':'p3','HasContent':'TRUE',"
			+ "'Pages':[{'Id':'p4','HasContent':'true'}]}]}]},{'Id':'c2','Pages':[{'Id':'p5','HasContent':'true'}]}]}],"
			+ "'Chapters':[{'Id':'c3','Pages':[{'Id':'p6','HasContent':'true'},{'Id':'p7','HasContent':'true'}]}]}").replace('\'', '"');

	static String ids(TableOfContents toc) {
		String out = "";
		// Each entry prints as page/chapter/section followed by a space, and a missing section
		// prints as null.
		for (HeirarchyObject ho : toc.mToCHeirarchy)
			out += ho.pageId + "/" + ho.chapterId + "/" + ho.sectionId + " ";
		return out;
	}

	@Test
	public void pagesWithContentInTocOrder() {
		TableOfContents toc = (TableOfContents) AppUtils.parseJson(TOC, TableOfContents.class);
		toc.updateHeirarchyForPage();
		// section chapters first, then the top-level chapters; sub-pages follow their page, at any depth
		assertEquals("p1/c1/s1 p3/c1/s1 p4/c1/s1 p5/c2/s1 p6/c3/null p7/c3/null ", ids(toc));
		// p2 has HasContent false, so it is left out while its child p3 is kept. The P3 lookup
		// shows that findGUID matches ids ignoring case.
		assertNull(toc.findGUID("p2"));
		HeirarchyObject p3 = toc.findGUID("P3");
		assertEquals("p1", toc.getPreviousHeirarchy(p3).pageId);
		assertEquals("p4", toc.getNextHeirarchy(p3).pageId);
		assertEquals("s1", toc.getSection(p3).Id);
		assertEquals("c1", toc.getChapter(p3).Id);
		assertEquals("c3", toc.getChapter(toc.findGUID("p7")).Id);
		assertNull(toc.getSection(toc.findGUID("p7")));
	}

	@Test
	public void previousAndNextStayInTheChapter() {
		TableOfContents toc = (TableOfContents) AppUtils.parseJson(TOC, TableOfContents.class);
		toc.updateHeirarchyForPage();
		assertNull(toc.getPreviousHeirarchy(toc.findGUID("p1")));
		assertNull(toc.getNextHeirarchy(toc.findGUID("p4")));
		// p5 is alone in c2, so it has neither neighbour even though p4 and p6 sit next to it in
		// the flat list.
		assertNull(toc.getPreviousHeirarchy(toc.findGUID("p5")));
		assertNull(toc.getNextHeirarchy(toc.findGUID("p5")));
		assertNull(toc.getPreviousHeirarchy(toc.findGUID("p6")));
		assertEquals("p6", toc.getPreviousHeirarchy(toc.findGUID("p7")).pageId);
		assertNull(toc.getNextHeirarchy(toc.findGUID("p7")));
	}
}
