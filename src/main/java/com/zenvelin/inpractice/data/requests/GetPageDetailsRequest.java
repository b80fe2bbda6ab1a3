/*
 * Asks InpMobile_GetPageDetails about one page. It sends the stored McId, the page and search ids,
 * the caller's last-updated date string, the current UTC time in milliseconds and the whole-hour
 * offset. The reply, unwrapped by GetPageDetailsObject, carries a label string and two flags.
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

public class GetPageDetailsRequest extends NetworkRequest {

	/**
	 * The three ids and the date are passed through as given. lastUpdatedDate is a string, so any
	 * formatting is up to the caller.
	 */
	public GetPageDetailsRequest(RequestListener listener, String pageId, String searchId, String lastUpdatedDate) {
		this.listener = listener;
		
		endpoint = "InpMobile_GetPageDetails";
		
		JSONObject json = new JSONObject();
		try {
			json.put("McId", ContentManager.getMcId());
			json.put("PageId", pageId);
			json.put("SearchId", searchId);
			json.put("LastUpdatedDate", lastUpdatedDate);
			json.put("currentDatetime", Calendar.getInstance(TimeZone.
	                getTimeZone("UTC")).getTimeInMillis());
			// Only whole hours are sent: the raw offset in milliseconds is divided down with
			// truncation, so UTC+09:00 sends 9.
			json.put("timeoffset", (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60));
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
	}

	@Override
	public Class getResponseType() {
		return GetPageDetailsObject.class;
	}
	
	public static class GetPageDetailsObject extends ResponseContainer {
		public GetPageDetailsResponseObject InpMobile_GetPageDetailsResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_GetPageDetailsResult;
		}
	}
	
	public static class GetPageDetailsResponseObject extends ResponseObject {
		private static final long serialVersionUID = 5170914317670698014L;
		public String CmeLabel;
		public boolean CurrentVersion;
		public boolean ShowCreditButton;
	}

}
