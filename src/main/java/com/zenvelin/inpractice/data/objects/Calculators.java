/*
 * A DownloadableItem whose content is the list of Tools. Removal deletes one file per tool Id and
 * clears both state flags. Whether it is up to date comes from ContentManager's calculator check.
 * Its size also comes from ContentManager.
 */
package com.zenvelin.inpractice.data.objects;

import android.content.Context;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.ContentManager;

import java.util.ArrayList;

public class Calculators extends DownloadableItem
{
	private static final long serialVersionUID = -8559881255452470708L;

	public ArrayList< ContentItem > Tools;
	
	@Override
	public void removeEntitledContent(Context context)
	{
		for(ContentItem item : Tools)
		{
			// Each tool's Id is used as its file name.
			AppUtils.deleteFile(context, item.Id);
		}
		mIsUpToDate = false;
		mHasCachedData = false;
	}
	
	@Override
	public void updateCachedData(Context context)
	{
		// Only the up-to-date flag is recomputed; the cached-data flag is left as it was.
		mIsUpToDate = !ContentManager.isCalculatorsOutdated(context);
	}

	@Override
	public ArrayList<String> getGUIDsList(Context context)
	{
		ArrayList<String> ids = new ArrayList<String>();
		for(ContentItem item : Tools)
		{
			ids.add(item.Id);
		}
		return ids;	
	}

	@Override
	public String getTotalSize()
	{
		return ContentManager.getCalculatorFileSize();
	}

	@Override
	public String getVersion()
	{
		// Calculators carry no version, so the version field shows empty text.
		return "";
	}
}
