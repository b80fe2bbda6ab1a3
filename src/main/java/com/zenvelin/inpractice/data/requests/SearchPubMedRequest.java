/*
 * Sends a paged PubMed search to InpMobile_RetrievePubMedDataSet with the term, start, count and
 * an empty DataItems field. The body has the same shape as in SearchClinicalTrialsRequest; only
 * the endpoint differs. The reply unwraps to one ResponseMessage string.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.json.JSONObject;

public class SearchPubMedRequest extends NetworkRequest {

	public SearchPubMedRequest(RequestListener listener, String term, int start, int count) {
		this.listener = listener;
		
		endpoint = "InpMobile_RetrievePubMedDataSet";
		
		JSONObject json = new JSONObject();
		try {
			// DataItems is sent as an empty string rather than left out, so the key is always
			// present.
			json.put("DataItems", "");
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
		return SearchPubMedObject.class;
	}
	
	public static class SearchPubMedObject extends ResponseContainer {
		public SearchPubMedResponseObject InpMobile_RetrievePubMedDataSetResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_RetrievePubMedDataSetResult;
		}
	}
	
	public static class SearchPubMedResponseObject extends ResponseObject {
		private static final long serialVersionUID = -834508704686772698L;
		public String ResponseMessage;
	}

}
