/*
 * Pairs a batch id with the list of item ids it covers. Equality rests on the batch id alone,
 * compared without regard to case.
 */
package com.zenvelin.inpractice.data.requests;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestBatch implements Serializable {

	private static final long serialVersionUID = -1066882977027147466L;

	private String mBatchGUID;
	private ArrayList<String> mItemGUIDs;
	
	public RequestBatch(String batchID, ArrayList<String> items) {
		mBatchGUID = batchID;
		mItemGUIDs = items;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RequestBatch))
			return false;
		
		RequestBatch item = (RequestBatch) o;
		return mBatchGUID.equalsIgnoreCase(item.mBatchGUID);
	}
	
	@Override
	public int hashCode() {
		// Lowercasing keeps the hash consistent with the case-insensitive equals, so "AB12" and
		// "ab12" get the same hash. A null batch id makes equals, hashCode and isGUIDBatch throw.
		return mBatchGUID.toLowerCase().hashCode();
	}
	
	public boolean isGUIDBatch(String guid) {
		return mBatchGUID.equalsIgnoreCase(guid);
	}
	
	public String getID() {
		return mBatchGUID;
	}
	
	public ArrayList<String> getItemGUIDs() {
		return mItemGUIDs;
	}
	
}
