/*
 * Sends a paged search over a named collection to InpMobile_RetrieveGSASearchDataSet, with an
 * empty pagetype and a fixed DataItems list. The reply unwraps to one ResponseMessage string.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.json.JSONObject;

public class SearchGSARequest extends NetworkRequest {

	/**
	 * collection is sent as given, next to the term, start and count.
	 */
	public SearchGSARequest(RequestListener listener, String collection, String term, int start, int count) {
		this.listener = listener;
		
		endpoint = "InpMobile_RetrieveGSASearchDataSet";
		
		JSONObject json = new JSONObject();
		try {
			// DataItems is a single dot-separated string of field names, from title through
			// searchurl. Adding a field means extending this string.
			json.put("DataItems", "title.guid.description.pagetype.searchSource.searchDescription.searchTitle.searchDate.searchLink.searchurl");
			json.put("collection", collection);
			json.put("pagetype", "");
			json.put("term", term);
			json.put("start", start);
			json.put("count", count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
	}

	@Override
	public Class getResponseType() {
		return SearchGSAObject.class;
	}
	
	public static class SearchGSAObject extends ResponseContainer {
		public SearchGSAResponseObject InpMobile_RetrieveGSASearchDataSetResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_RetrieveGSASearchDataSetResult;
		}
	}
	
	public static class SearchGSAResponseObject extends ResponseObject {
		private static final long serialVersionUID = -2266822379594777996L;
		public String ResponseMessage;
	}

}
