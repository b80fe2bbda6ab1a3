/*
 * Builds an expandable list of specialties. Tables of contents open to sections and direct
 * chapters, sections open to their chapters, and chapters hold pages nested to any depth.
 * onCreateView restores the open branch from saved state or from a GUID in the arguments.
 * populateTocs then reopens that branch while it builds rows, by calling the select*View methods,
 * and each of those calls the next populate method. The click listeners in this package write a
 * current* field and then call the matching select method. onSaveInstanceState stores the same
 * fields, so a rebuild opens the same branch.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.objects.AdContentItem;
import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.EndorserItem;
import com.zenvelin.inpractice.data.objects.FunderItem;
import com.zenvelin.inpractice.data.objects.PageContent;
import com.zenvelin.inpractice.data.objects.SectionContent;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Browser for tables of contents, their sections and chapters, and nested pages, with one branch
 * open per level. At each level the current* field holds the model item and the *Container field
 * holds the open row view. The two must be set and cleared together.
 */
public class SpecialtyListFragment extends BaseFragment {
	/**
	 * Touch-area tags on toc rows are indexes into this list, so its order must not change while
	 * those rows exist.
	 */
	ArrayList<TableOfContents> tocs;

	/**
	 * Rows are matched to this field by Id, not by reference, so a restored object still reopens
	 * its row.
	 */
	TableOfContents currentToc;
	SectionContent currentSection;
	ChapterContent currentChapter;
	/**
	 * Compared with page Ids ignoring case.
	 */
	String currentPageGuid;
	
	/**
	 * selectTocView compares this by identity with the tapped row to decide whether to open a row
	 * or close the open one.
	 */
	private ViewGroup tocContainer;
	private ViewGroup sectionContainer;
	private ViewGroup chapterContainer;
	/**
	 * Text view of the highlighted page at whichever page level it sits.
	 * SpecialtyPageClickListener resets its color before it highlights another page.
	 */
	TextView selectedPageView;
	
	/**
	 * Each listener holds this fragment and is shared by every row of its level. Rows are told
	 * apart only by the view tag.
	 */
	View.OnClickListener tocClickListener = new SpecialtyTocClickListener(this);
	View.OnClickListener sectionClickListener = new SectionClickListener(this);
	View.OnClickListener chapterClickListener = new ChapterClickListener(this);
	View.OnClickListener pageClickListener = new SpecialtyPageClickListener(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.specialties_fragment, null);
		
		// populateTocs builds its rows from this list, and the toc listener indexes into it, so
		// both must use this same list.
		tocs = ContentManager.getTocsCopy();
		
		// Selection is reset, then rebuilt from saved state or from the GUID in getArguments(). It must be in
		// place before populateTocs, which reopens the selected branch while it builds the rows.
		currentToc = null;
		currentSection = null;
		currentChapter = null;
		currentPageGuid = null;
		if(savedInstanceState == null)
		{
			// The GUID may name a section or chapter as well as a page. currentPageGuid is set to
			// it either way, but a highlight appears only if some page Id matches it.
			String tag = getArguments().getString("inpractice.ChapterContent.GUID");
			// The first table of contents that contains the GUID wins. If none does, every field
			// stays null and the list opens collapsed.
			for(TableOfContents toc : tocs)
			{
				HeirarchyObject result = toc.findGUID(tag);
				if(result != null)
				{
					currentToc = toc;
					currentSection = toc.getSection(result);
					currentChapter = toc.getChapter(result);
					currentPageGuid = tag;
					break;
				}
			}
		}
		else
		{
			// Restored objects are matched to rows by Id in populateTocs, populateSections,
			// populateChapters and the page builders.
			currentToc = (TableOfContents) savedInstanceState.getSerializable("inpractice.String.EXTRA_CURRENT_TOC");
			currentSection = (SectionContent) savedInstanceState.getSerializable("inpractice.String.EXTRA_CURRENT_SECTION");
			currentChapter = (ChapterContent) savedInstanceState.getSerializable("inpractice.String.EXTRA_CURRENT_CHAPTER");
			// onSaveInstanceState() stores the page GUID with putSerializable; getString still reads it back because
			// the stored value is a String.
			currentPageGuid = savedInstanceState.getString("inpractice.String.EXTRA_CURRENT_PAGE_GUID");
		}
		
		LinearLayout listView = (LinearLayout) v.findViewById(R.id.listView);
		// The selection must already be in place here, because building the rows reopens it.
		populateTocs(listView);
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreateView().
		super.onSaveInstanceState(outState);
		
		outState.putSerializable("inpractice.String.EXTRA_CURRENT_TOC", currentToc);
		outState.putSerializable("inpractice.String.EXTRA_CURRENT_SECTION", currentSection);
		outState.putSerializable("inpractice.String.EXTRA_CURRENT_CHAPTER", currentChapter);
		// A null field is stored as null and read back as null, which leaves that level closed
		// after a rebuild.
		outState.putSerializable("inpractice.String.EXTRA_CURRENT_PAGE_GUID", currentPageGuid);
	}
	
	@Override
	public boolean isTitleVisible() {
		return false;
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.specialties);
	}

	/**
	 * Builds one row per entry of tocs, in list order, into parent. It fills each row's ad text
	 * and image. The row whose Id matches currentToc is opened as soon as it is added, which
	 * recursively builds the open section, chapter and pages.
	 */
	private void populateTocs(LinearLayout parent)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Clearing first lets the method run again on the same parent without duplicating rows.
		parent.removeAllViews();
		
		for(int i = 0; i < tocs.size(); i++)
		{
			TableOfContents toc = tocs.get(i);
			View tocView = inflater.inflate(R.layout.specialties_item, null);
			
			TextView textView = (TextView) tocView.findViewById(R.id.textView);
			
			View touchArea = tocView.findViewById(R.id.touchArea);
			
			touchArea.setOnClickListener(tocClickListener);
			// The click listeners cast the tag back to Integer, so it must stay numeric.
			touchArea.setTag(i);
			
			AppUtils.setHtmlText(textView, toc.Title);

			parent.addView(tocView);
			
			// Only the first endorser is shown. Without endorsers, the first subscription whose
			// ProductId matches toc.Id (ignoring case) and that has funders supplies the ad.
			// Otherwise the ad views stay empty.
			if(toc.Endorsers != null && toc.Endorsers.size() > 0)
			{
				EndorserItem endorser = toc.Endorsers.get(0);
				
				TextView adTextView = (TextView) tocView.findViewById(R.id.adTextView);
				AppUtils.setHtmlText(adTextView, endorser.EndorserTocIntroText);
				
				ImageView adImageView = (ImageView) tocView.findViewById(R.id.adImageView);
				// selectTocView uses this tag to swap between the primary and alternate image,
				// casting both endorser and funder to AdContentItem.
				adImageView.setTag(endorser);
				endorser.setPrimaryImage(adImageView);
			}
			else
			{
				// Subscriptions are scanned again for each toc that has no endorsers. Every
				// ProductId reached must be non-null, because it is dereferenced.
				Iterator<SubscriptionObject> isoIterator = ContentManager.getSubscriptions().iterator();
				while(isoIterator.hasNext())
				{
					SubscriptionObject sObj = isoIterator.next();
					if(sObj.ProductId.equalsIgnoreCase(toc.Id) && sObj.Funders != null && sObj.Funders.size() > 0)
					{
						FunderItem funder = sObj.Funders.get(0);
						TextView adTextView = (TextView) tocView.findViewById(R.id.adTextView);
						AppUtils.setHtmlText(adTextView, funder.FunderTocIntroText);
						
						ImageView adImageView = (ImageView) tocView.findViewById(R.id.adImageView);
						adImageView.setTag(funder);
						funder.setPrimaryImage(adImageView); 
						
						break;
					}
				}
			}
			
			// Selecting here opens the row at once, which builds sections from currentToc and,
			// through them, the saved section, chapter and page.
			if(currentToc != null && currentToc.Id.equals(toc.Id))
			{
				// touchArea.getParent() is the row container that selectTocView expects. It looks
				// up touchArea, textView, the ad views and contentLayout inside it.
				selectTocView((ViewGroup) touchArea.getParent());
			}
		}
		
		// Scroll only when a target GUID was given. ScrollToTagTask waits before looking the view
		// up.
		if (getArguments().getString("inpractice.ChapterContent.GUID") != null) {
			// Both task parameters are null; the task works from this fragment.
			new ScrollToTagTask(this).execute(null, null);
		}
	}
	
	/**
	 * Called by SpecialtyTocClickListener after a row is opened or closed.
	 */
	void scrollToView(View v) {
		// The delay lets newly added rows be laid out first, since ScrollToViewRunnable adds up
		// their getTop() values.
		new Handler().postDelayed(new ScrollToViewRunnable(this, v), 500);
	}
	
	/**
	 * A toc can have sections, direct chapters or both, and both kinds use the specialties_section
	 * layout. Chapter tags here index toc.Chapters, which ChapterClickListener reads for rows tapped
	 * on their touch area.
	 */
	private void populateSections(TableOfContents toc, LinearLayout parent)
	{
		parent.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Sections are added before direct chapters. A toc with neither list leaves parent empty.
		if(toc.Sections != null){
			for(int i = 0; i < toc.Sections.size(); i++)
			{
				SectionContent section = toc.Sections.get(i);
				
				View sectionView = inflater.inflate(R.layout.specialties_section, null);
				
				View touchArea = sectionView.findViewById(R.id.touchArea);
				
				touchArea.setOnClickListener(sectionClickListener);
				// Index into toc.Sections.
				touchArea.setTag(i);
				TextView textView = (TextView) sectionView.findViewById(R.id.textView);
				AppUtils.setHtmlText(textView, section.Title);
				
				parent.addView(sectionView);
				
				// Matching by Id reopens a restored section. selectSectionView then builds its
				// chapters from currentSection.
				if(currentSection != null && currentSection.Id.equals(section.Id))
				{
					selectSectionView((ViewGroup) touchArea.getParent());
				}
			}
		}

		if(toc.Chapters != null){
			for(int i = 0; i < toc.Chapters.size(); i++)
			{
				ChapterContent chapter = toc.Chapters.get(i);
				
				// Direct chapters use the section layout, so they have a touchArea, and
				// selectChapterView highlights that instead of the text.
				View chapterView = inflater.inflate(R.layout.specialties_section, null);
				
				TextView textView = (TextView) chapterView.findViewById(R.id.textView);
				AppUtils.setHtmlText(textView, chapter.Title);
				
				View touchArea = chapterView.findViewById(R.id.touchArea);
				
				touchArea.setOnClickListener(chapterClickListener);
				touchArea.setTag(i);
				
				parent.addView(chapterView);
				
				if(currentChapter != null && currentChapter.Id.equals(chapter.Id))
				{
					selectChapterView((ViewGroup) touchArea.getParent());
				}
			}
		}
	}	
	
	/**
	 * section.Chapters and each chapter's Pages must be non-null, because neither is checked here.
	 */
	private void populateChapters(SectionContent section, LinearLayout parent)
	{
		parent.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Here the tag and listener sit on the text view, not a touch area. Every chapter's pages
		// are built immediately rather than on selection.
		for(int i = 0; i < section.Chapters.size(); i++)
		{
			ChapterContent chapter = section.Chapters.get(i);

			View chapterView = inflater.inflate(R.layout.specialties_chapter, null);
			
			TextView textView = (TextView) chapterView.findViewById(R.id.textView);
			textView.setTag(i);
			textView.setTextColor(getResources().getColor(R.color.black));
			
			AppUtils.setHtmlText(textView, chapter.Title);
			
			textView.setOnClickListener(chapterClickListener);
			
			parent.addView(chapterView);
			
			LinearLayout contentLayout = (LinearLayout) chapterView.findViewById(R.id.contentLayout);
			// Pages are built for every chapter, open or not. selectChapterView builds them again
			// for the one it opens.
			populatePages(chapter, contentLayout);
			
			if(currentChapter != null && currentChapter.Id.equals(chapter.Id))
			{
				// The row of the specialties_chapter layout has no touchArea, so selectChapterView
				// colors the text view instead.
				selectChapterView((ViewGroup) textView.getParent());
			}
		}
	}
	
	/**
	 * Builds one row per page of chapter.Pages, with child pages nested in each row's
	 * contentLayout. Any page whose Id matches currentPageGuid turns orange and becomes
	 * selectedPageView. Deeper pages are checked after their parent, so the last match in build
	 * order wins.
	 */
	private void populatePages(ChapterContent chapter, LinearLayout parent)
	{
		parent.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		for(int i = 0; i < chapter.Pages.size(); i++)
		{
			PageContent page = chapter.Pages.get(i);
			
			LinearLayout pageView = (LinearLayout) inflater.inflate(R.layout.specialties_page_item, null);
			
			TextView textView = (TextView) pageView.findViewById(R.id.textView);
			
			// Only pages with content get their Id as tag. A null tag makes
			// SpecialtyPageClickListener toggle the child pages instead of opening one.
			if (page.isContentAvailable())
				textView.setTag(page.Id);
			
			// The listener is set even when there is no tag, so tapping a page without content
			// toggles its children.
			textView.setOnClickListener(pageClickListener);
			
			AppUtils.setHtmlText(textView, page.Title);
			
			// GUIDs match ignoring case here, but ScrollToTagTask finds its view by an exact tag
			// match.
			if (currentPageGuid != null && currentPageGuid.equalsIgnoreCase(page.Id)) {
				selectedPageView = textView;
				textView.setTextColor(getResources().getColor(R.color.orange));
			}

			// page.Pages is null-checked, while chapter.Pages is not.
			if (page.Pages != null && page.Pages.size() > 0) {
				LinearLayout contentLayout = (LinearLayout) pageView.findViewById(R.id.contentLayout);
				populateSubpages(page, contentLayout);
				
			}
			
			parent.addView(pageView);
		}
	}
	
	/**
	 * Second page level, with the same rules as populatePages. SpecialtyPageClickListener uses
	 * this text view's id to choose the deselected color.
	 */
	private void populateSubpages(PageContent chapter, LinearLayout parent)
	{
		// parent is not cleared here because it is always the contentLayout of a row inflated just
		// before this call.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		for(int i = 0; i < chapter.Pages.size(); i++)
		{
			LinearLayout pageView = (LinearLayout) inflater.inflate(R.layout.specialties_subpage_item, null);
			
			PageContent page = chapter.Pages.get(i);
			
			TextView textView = (TextView) pageView.findViewById(R.id.subpageTextView);
			
			if (page.isContentAvailable())
				textView.setTag(page.Id);
			
			textView.setOnClickListener(pageClickListener);
			
			AppUtils.setHtmlText(textView, page.Title);
			
			if (currentPageGuid != null && currentPageGuid.equalsIgnoreCase(page.Id)) {
				selectedPageView = textView;
				textView.setTextColor(getResources().getColor(R.color.orange));
			}

			if (page.Pages != null && page.Pages.size() > 0) {
				LinearLayout contentLayout = (LinearLayout) pageView.findViewById(R.id.contentLayout);
				populateSubsubpages(page, contentLayout);
				
			}
			
			parent.addView(pageView);
		}
	}
	
	/**
	 * Third and all deeper levels reuse this layout, recursing as far as page.Pages go.
	 */
	private void populateSubsubpages(PageContent chapter, LinearLayout parent)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		for(int i = 0; i < chapter.Pages.size(); i++)
		{
			LinearLayout pageView = (LinearLayout) inflater.inflate(R.layout.specialties_subsubpage_item, null);
			
			PageContent page = chapter.Pages.get(i);
			
			TextView textView = (TextView) pageView.findViewById(R.id.subsubTextView);
			
			if (page.isContentAvailable())
				textView.setTag(page.Id);
			
			textView.setOnClickListener(pageClickListener);
			
			AppUtils.setHtmlText(textView, page.Title);
			
			if (currentPageGuid != null && currentPageGuid.equalsIgnoreCase(page.Id)) {
				selectedPageView = textView;
				textView.setTextColor(getResources().getColor(R.color.orange));
			}

			if (page.Pages != null && page.Pages.size() > 0) {
				LinearLayout contentLayout = (LinearLayout) pageView.findViewById(R.id.contentLayout);
				// Recurses until it reaches a page with no children.
				populateSubsubpages(page, contentLayout);
			}
			
			parent.addView(pageView);
		}
	}
	
	/**
	 * Each clear* method resets its own level and then every deeper level.
	 */
	private void clearTocSelection()
	{
		// clear previous selections
		currentToc = null;
		tocContainer = null;

		clearSectionSelection();
	}
	
	private void clearSectionSelection()
	{
		// clear previous selections
		currentSection = null;
		sectionContainer = null;

		clearChapterSelection();
	}
	
	private void clearChapterSelection()
	{
		// clear previous selections
		currentChapter = null;
		chapterContainer = null;

		clearPageSelection();
	}
	
	/**
	 * Only the fields are cleared. A highlighted text view keeps its orange color until its row is
	 * rebuilt or another page is highlighted.
	 */
	private void clearPageSelection()
	{
		// clear previous selections
		currentPageGuid = null;
		selectedPageView = null;
	}
	
	/**
	 * Opens the given toc row and closes the previous one. Tapping the open row again only closes
	 * it and clears the whole selection. currentToc must already be set, since populateSections
	 * reads it.
	 */
	void selectTocView(ViewGroup tocParent)
	{
		// Colors are read from resources on every call.
		int tocSelectedBackgroundColor = getResources().getColor(R.color.toc_darkblue);
		int tocSelectedTextColor = getResources().getColor(R.color.white);
		
		int tocDeselectedBackgroundColor = getResources().getColor(R.color.white);
		int tocDeselectedTextColor = getResources().getColor(R.color.black);
		
		// clear previous selections
		
		if(tocContainer != null)
		{
			View touchArea = tocContainer.findViewById(R.id.touchArea);
			touchArea.setBackgroundColor(tocDeselectedBackgroundColor);
			
			TextView textView = (TextView) tocContainer.findViewById(R.id.textView);
			textView.setTextColor(tocDeselectedTextColor);
			
			TextView adTextView = (TextView) tocContainer.findViewById(R.id.adTextView);
			adTextView.setTextColor(tocDeselectedTextColor);
			
			ImageView adImageView = (ImageView) tocContainer.findViewById(R.id.adImageView);
			// Restores the primary ad image; the selected row shows the alternate one.
			if(adImageView.getTag() != null)
			{
				AdContentItem ad = (AdContentItem) adImageView.getTag();
				ad.setPrimaryImage(adImageView);
			}
			
			// remove last children
			LinearLayout contentLayout = (LinearLayout) tocContainer.findViewById(R.id.contentLayout);
			// Drops the old row's sections, which releases the views that deeper container fields
			// may still reference.
			contentLayout.removeAllViews();
			
			// hide the section layout
			contentLayout.setVisibility(View.GONE);
		}
		
		// Identity comparison: the same container means a second tap, which closes the row. A row
		// rebuilt by populateTocs is a new object and counts as different.
		if(tocContainer == tocParent)
		{
			// This also nulls currentToc, even though the click listener has just set it.
			clearTocSelection();
		}
		else
		{
			tocContainer = tocParent;
			
			if(tocContainer != null)
			{
				View touchArea = tocContainer.findViewById(R.id.touchArea);
				touchArea.setBackgroundColor(tocSelectedBackgroundColor);

				TextView textView = (TextView) tocContainer.findViewById(R.id.textView);
				textView.setTextColor(tocSelectedTextColor);
				
				TextView adTextView = (TextView) tocContainer.findViewById(R.id.adTextView);
				adTextView.setTextColor(tocSelectedTextColor);
				
				ImageView adImageView = (ImageView) tocContainer.findViewById(R.id.adImageView);
				if(adImageView.getTag() != null)
				{
					AdContentItem ad = (AdContentItem) adImageView.getTag();
					ad.setAlternateImage(adImageView);
				}
				
				// add new children to parent ViewGroup
				LinearLayout parent = (LinearLayout) tocParent.findViewById(R.id.contentLayout);
				// populateSections may call selectSectionView at once for a restored section.
				populateSections(currentToc, parent);
				
				// make visible the container view
				tocParent.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Highlights the given section row and builds its chapters, or closes the row if it is already
	 * open. The previous row is un-highlighted and emptied, but unlike the toc and chapter levels
	 * its contentLayout is not set to GONE here.
	 */
	void selectSectionView(ViewGroup sectionParent)
	{
		int sectionSelectedBackgroundColor = getResources().getColor(R.color.toc_lighterblue);
		int sectionSelectedTextColor = getResources().getColor(R.color.white);
		
		int sectionDeselectedBackgroundColor = getResources().getColor(R.color.white);
		int sectionDeselectedTextColor = getResources().getColor(R.color.black);
		
		// clear previous selections
		
		if(sectionContainer != null)
		{
			View touchArea = sectionContainer.findViewById(R.id.touchArea);
			touchArea.setBackgroundColor(sectionDeselectedBackgroundColor);
			
			TextView textView = (TextView) sectionContainer.findViewById(R.id.textView);
			textView.setTextColor(sectionDeselectedTextColor);
			
			LinearLayout contentLayout = (LinearLayout) sectionContainer.findViewById(R.id.contentLayout);
			contentLayout.removeAllViews();
		}
		
		// Tapping the open section again closes it. currentSection must be set first because
		// populateChapters reads it.
		if(sectionContainer == sectionParent)
		{
			// Closing a section also clears the chapter and page selection.
			clearSectionSelection();
		}
		else
		{
			sectionContainer = sectionParent;
			
			if(sectionContainer != null)
			{
				View touchArea = sectionContainer.findViewById(R.id.touchArea);
				touchArea.setBackgroundColor(sectionSelectedBackgroundColor);

				TextView textView = (TextView) sectionContainer.findViewById(R.id.textView);
				textView.setTextColor(sectionSelectedTextColor);
				
				// add new children to parent ViewGroup
				LinearLayout contentLayout = (LinearLayout) sectionParent.findViewById(R.id.contentLayout);
				// populateChapters may reopen currentChapter through selectChapterView.
				populateChapters(currentSection, contentLayout);
				
				// make visible the container view
				sectionParent.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Chapter rows come from two layouts. specialties_section has a touchArea; specialties_chapter
	 * has only a textView, so the highlight falls back to it.
	 */
	void selectChapterView(ViewGroup chapterParent)
	{
		// Only the background changes at this level; the text color is left as it is.
		int chapterSelectedBackgroundColor = getResources().getColor(R.color.toc_darkgray);
		
		int chapterDeselectedBackgroundColor = getResources().getColor(R.color.white);
		
		// clear previous selections
		
		if(chapterContainer != null)
		{
			View touchArea = chapterContainer.findViewById(R.id.touchArea);
			if(touchArea == null)
				chapterContainer.findViewById(R.id.textView).setBackgroundColor(chapterDeselectedBackgroundColor);
			else
				touchArea.setBackgroundColor(chapterDeselectedBackgroundColor);
			
			// remove last chapter children (individual pages)
			LinearLayout contentLayout = (LinearLayout) chapterContainer.findViewById(R.id.contentLayout);
			contentLayout.removeAllViews();
			
			// hide the chapter layout again
			contentLayout = (LinearLayout) chapterContainer.findViewById(R.id.contentLayout);
			contentLayout.setVisibility(View.GONE);
		}
		
		// Unlike toc and section, closing a chapter here keeps currentPageGuid and
		// selectedPageView.
		if(chapterContainer == chapterParent)
		{
			// reselecting a chapter closes it
			currentChapter = null;
			chapterContainer = null;
		}
		else
		{
			chapterContainer = chapterParent;
			
			if(chapterContainer != null)
			{
				View touchArea = chapterContainer.findViewById(R.id.touchArea);
				if(touchArea == null)
					chapterContainer.findViewById(R.id.textView).setBackgroundColor(chapterSelectedBackgroundColor);
				else
					touchArea.setBackgroundColor(chapterSelectedBackgroundColor);

				// currentChapter must already be set; the pages are rebuilt from it.
				populatePages(currentChapter, (LinearLayout) chapterParent.findViewById(R.id.contentLayout));
				
				// make visible the container view
				chapterParent.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getContentId() {
		return null;
	}

	@Override
	public String getContentUrl() {
		return null;
	}

	@Override
	public void onLeave() {
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
