/*
 * Sends a paged clinical-trial search to InpMobile_RetrieveClinicalTrialDataSet with the term, a
 * start position, a count and an empty DataItems field. The reply unwraps to a single
 * ResponseMessage string, which is left as one string for the caller to parse.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.json.JSONObject;

public class SearchClinicalTrialsRequest extends NetworkRequest {

	/**
	 * start and count are passed unchanged. For example, start 0 and count 25 asks for 25 results
	 * from position 0.
	 */
	public SearchClinicalTrialsRequest(RequestListener listener, String term, int start, int count) {
		this.listener = listener;
		
		endpoint = "InpMobile_RetrieveClinicalTrialDataSet";
		
		JSONObject json = new JSONObject();
		try {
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
		return SearchClinicalTrialsObject.class;
	}
	
	public static class SearchClinicalTrialsObject extends ResponseContainer {
		public SearchClinicalTrialsResponseObject InpMobile_RetrieveClinicalTrialDataSetResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_RetrieveClinicalTrialDataSetResult;
		}
	}
	
	public static class SearchClinicalTrialsResponseObject extends ResponseObject {
		private static final long serialVersionUID = -5692977921267790636L;
		public String ResponseMessage;
	}

}
