/*
 * Sends the same InpMobile_GetContent call as GetContentRequest, but with LocalUserId and McId set
 * to empty strings, so the request carries only the item list and the clock fields. The reply is
 * read through GetInfoObject. Its wrapped field has the same name as in GetContentRequest and
 * yields a list of ManifestItem entries.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ManifestItem;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class GetInfoRequest extends NetworkRequest {

	public GetInfoRequest(RequestListener listener, String items) {
		this.listener = listener;
		
		endpoint = "InpMobile_GetContent";
		
		JSONObject json = new JSONObject();
		try {
			// Empty strings are sent instead of the stored ids, so building this request needs no
			// ids from ContentManager.
			json.put("LocalUserId", ""); 
			json.put("McId", "");
			json.put("Items", items);
			json.put("currentDatetime", Calendar.getInstance(TimeZone.
	                getTimeZone("UTC")).getTimeInMillis());
			json.put("timeoffset", (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60));
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
	}

	@Override
	public Class getResponseType() {
		return GetInfoObject.class;
	}
	
	public static class GetInfoObject extends ResponseContainer {
		public GetInfoResponseObject InpMobile_GetContentResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_GetContentResult;
		}
	}
	
	public static class GetInfoResponseObject extends ResponseObject {
		private static final long serialVersionUID = 7814474865978592352L;
		public ArrayList<ManifestItem> ManifestItems;
	}

}
