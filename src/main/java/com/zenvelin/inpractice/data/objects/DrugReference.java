/*
 * Represents the downloadable drug reference as sections of drug entries, and supplies its size,
 * outdated status, file removal and identifier listing through ContentManager and AppUtils. File
 * deletion and GUID listing walk the same two-level nesting, from Sections into each section's
 * Drugs. A null Sections list, or a null Drugs list in any section, throws NullPointerException in
 * both of them.
 */
package com.zenvelin.inpractice.data.objects;

import android.content.Context;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.ContentManager;

import java.util.ArrayList;

public class DrugReference extends DownloadableItem {
	private static final long serialVersionUID = -5539911916113352775L;

	public ArrayList<Drugs> Sections;
	
	@Override
	public String getTotalSize() {
		return ContentManager.getDrugsContentFileSize();
	}

	@Override
	public String getVersion() {
		// The drug reference reports an empty version; whether it is up to date comes from
		// ContentManager instead.
		return "";
	}

	@Override
	public void updateCachedData(Context context) {
		// Stores the inverse of the outdated check so later reads of mIsUpToDate need no context.
		mIsUpToDate = !ContentManager.isDrugReferenceOutdated(context);
	}

	@Override
	public void removeEntitledContent(Context context) {
		for(Drugs section : Sections) {
			for(DrugReferenceEntry entry : section.Drugs) {
				AppUtils.deleteFile(context, entry.Id);
			}
		}
	}

	@Override
	public ArrayList<String> getGUIDsList(Context context) {
		ArrayList<String> guids = new ArrayList<String>();
		for(Drugs section : Sections) {
			for(DrugReferenceEntry entry : section.Drugs) {
				guids.add(entry.Id);
			}
		}
		
		return guids;
	}
}
