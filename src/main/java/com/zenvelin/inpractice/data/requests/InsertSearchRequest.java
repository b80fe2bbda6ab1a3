/*
 * Records a search through InpMobile_InsertSearch. It sends the stored ids, the search term, the
 * caller's autocomplete timestamp and the current clock fields, and the reply unwraps to a
 * SearchId string. This body spells the clock keys CurrentDateTime and Timeoffset, unlike the keys
 * in GetContentRequest, so check keys before copying them between requests.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class InsertSearchRequest extends NetworkRequest {

	/**
	 * autoCompleteDate is sent as the raw long the caller passes, with no conversion.
	 */
	public InsertSearchRequest(RequestListener listener, String searchTerm, long autoCompleteDate) {
		this.listener = listener;

		endpoint = "InpMobile_InsertSearch";

		JSONObject json = new JSONObject();
		try {
			json.put("LocalUserId", ContentManager.getLocalUserId());
			json.put("McId", ContentManager.getMcId());
			json.put("SearchTerm", searchTerm);
			json.put("AutoCompleteDate", autoCompleteDate);
			json.put("CurrentDateTime",
					Calendar.getInstance(TimeZone.getTimeZone("UTC"))
							.getTimeInMillis());
			// The offset is truncated to whole hours, so -18000000 ms for UTC-05:00 gives -5.
			json.put("Timeoffset", (Calendar.getInstance().getTimeZone()
					.getRawOffset() / 1000 / 60 / 60));
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
	}

	@Override
	public Class getResponseType() {
		return InsertSearchObject.class;
	}

	public static class InsertSearchObject extends ResponseContainer {
		public InsertSearchResponseObject InpMobile_InsertSearchResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_InsertSearchResult;
		}
	}

	public static class InsertSearchResponseObject extends ResponseObject {
		private static final long serialVersionUID = 6595294736904862672L;
		public String SearchId;
	}
}
