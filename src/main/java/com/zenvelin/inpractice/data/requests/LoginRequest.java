/*
 * Sends the user name and password to InpMobile_Login as JSON fields, along with the current UTC
 * time in milliseconds and the whole-hour offset. The reply unwraps to a LoginResponseObject,
 * which holds profile fields, LocalUserId, McId and the security question and answer, all as
 * strings.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoginRequest extends NetworkRequest {
	
	public LoginRequest(RequestListener listener, String username, String password) {
		this.listener = listener;
		
		endpoint = "InpMobile_Login";
		
		JSONObject json = new JSONObject();
		try {
			json.put("userName", username);
			json.put("password", password);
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
		return LoginObject.class;
	}
	
	public static class LoginObject extends ResponseContainer {
		public LoginResponseObject InpMobile_LoginResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_LoginResult;
		}
	}
	
	public static class LoginResponseObject extends ResponseObject {
		private static final long serialVersionUID = -4984755507112958333L;
		public String Email;
		public String FirstName;
		public String IsProfileComplete;
		public String LastName;
		public String LocalUserId;
		public String McId;
		public String SecurityAnswer;
		public String SecurityQuestion;
		public String WelcomeMessage;
		
		/**
		 * Reads the string flag leniently: null gives false, and any other value gives true unless
		 * it equals "false" ignoring case. So "FALSE" gives false, but "0" or "" give true.
		 */
		public boolean isProfileComplete() {
			if (IsProfileComplete == null)
				return false;
			else 
				return !IsProfileComplete.equalsIgnoreCase("false");
		}
	}

}
