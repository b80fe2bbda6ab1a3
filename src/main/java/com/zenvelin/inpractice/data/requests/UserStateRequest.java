/*
 * Fetches the user's saved state from InpMobile_UserState, sending the stored McId with the
 * current UTC time in milliseconds and the whole-hour offset. The reply unwraps to a list of
 * TextHolder bookmarks and a UserType string.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.TextHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class UserStateRequest extends NetworkRequest {

	public UserStateRequest(RequestListener listener) {
		this.listener = listener;
		
		endpoint = "InpMobile_UserState";
		
		JSONObject json = new JSONObject();
		try {
			// McId is read from ContentManager in the constructor, so the body carries whatever id
			// is stored at that moment.
			json.put("McId", ContentManager.getMcId());
			json.put("CurrentDateTime", Calendar.getInstance(TimeZone.
	                getTimeZone("UTC")).getTimeInMillis());
			// The raw offset ignores daylight saving, so a zone at UTC+01:00 sends 1 even while
			// summer time is in effect.
			json.put("Timeoffset", (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60));
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
	}
	
	@Override
	public Class getResponseType() {
		return UserStateObject.class;
	}
	
	public static class UserStateObject extends ResponseContainer {
		public UserStateResponseObject InpMobile_UserStateResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_UserStateResult;
		}
	}
	
	public static class UserStateResponseObject extends ResponseObject {
		private static final long serialVersionUID = 472962621948029844L;
		public ArrayList<TextHolder> Bookmarks;
		public String UserType;
	}

}
