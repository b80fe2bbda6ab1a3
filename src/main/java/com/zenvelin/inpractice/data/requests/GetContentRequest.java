/*
 * Builds the body for the InpMobile_GetContent call and serializes it once into body in the
 * constructor. The body carries the stored local user id and McId, the caller's item list, the
 * current UTC time in milliseconds and the device's offset in whole hours. getResponseType names
 * GetContentObject as the reply wrapper, and its getResponse yields a list of ManifestItem
 * entries.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ManifestItem;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class GetContentRequest extends NetworkRequest {

	/**
	 * items is put into the JSON as one string value, not as an array.
	 */
	public GetContentRequest(RequestListener listener, String items) {
		this.listener = listener;
		
		endpoint = "InpMobile_GetContent";
		
		JSONObject json = new JSONObject();
		try {
			json.put("LocalUserId", ContentManager.getLocalUserId()); 
			json.put("McId", ContentManager.getMcId());
			json.put("Items", items);
			json.put("currentDatetime", Calendar.getInstance(TimeZone.
	                getTimeZone("UTC")).getTimeInMillis());
			// getRawOffset is in milliseconds and ignores daylight saving. Integer division
			// truncates toward zero, so UTC+05:30 (19800000 ms) sends 5 and UTC-03:30 sends -3.
			json.put("timeoffset", (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60));
		} catch (Exception e) {
			// If a put fails, the trace is printed and body still holds the fields added before
			// the failure.
			e.printStackTrace();
		}
		body = json.toString();
	}

	@Override
	public Class getResponseType() {
		return GetContentObject.class;
	}
	
	public static class GetContentObject extends ResponseContainer {
		public GetContentResponseObject InpMobile_GetContentResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_GetContentResult;
		}
	}
	
	public static class GetContentResponseObject extends ResponseObject {
		private static final long serialVersionUID = -5239202098755743792L;
		public ArrayList<ManifestItem> ManifestItems;
	}

}
