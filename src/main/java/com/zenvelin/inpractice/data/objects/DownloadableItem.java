/*
 * Abstract base for content that can be cached on the device. Three flags track whether data is
 * cached, whether it is current and whether an update is pending. Subclasses supply removal,
 * refresh, the list of ids, size and version. The adapter reads hasCachedData and isUpToDate to
 * choose which buttons a row shows.
 */
package com.zenvelin.inpractice.data.objects;

import android.content.Context;

import java.util.ArrayList;

public abstract class DownloadableItem extends ContentItem
{
	private static final long serialVersionUID = -7087776850161847561L;

	protected final static String CONTENT_ERROR_LOG = "Content Error";
	
	protected boolean mIsUpToDate;
	protected boolean mDownloadUpdateIsNeeded;
	protected boolean mHasCachedData;
	
	
	/**
	 * A pending update overrides the current flag; setDataCached does not clear it, so only
	 * setDownloadUpdateIsNeeded(false) makes this true again.
	 */
	public boolean isUpToDate() { return mIsUpToDate && !mDownloadUpdateIsNeeded; }
	
	
	public boolean hasCachedData() { return mHasCachedData; }
	
	
	public void setHasCachedData(boolean value) { mHasCachedData = value; }

	
	public void setDownloadUpdateIsNeeded(boolean value) { mDownloadUpdateIsNeeded = value; }
	
	
	public void setDataCached()
	{
		mHasCachedData = true;
		mIsUpToDate = true;
	}
	
	/**
	 * Sets both flags, so isUpToDate stays false until the pending flag is cleared and the item is
	 * marked current again.
	 */
	public void setUpdateIsNeeded()
	{
		mIsUpToDate = false;
		mDownloadUpdateIsNeeded = true;
	}
	

	
	public abstract void removeEntitledContent(Context context); 
	
	public abstract void updateCachedData(Context contextImpl);
	
	public abstract ArrayList<String> getGUIDsList(Context context);
	
	public abstract String getTotalSize();
	
	public abstract String getVersion();
}
