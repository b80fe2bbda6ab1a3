/*
 * Asks InpMobile_MarketVersionVerification for the current app version, sending a fixed
 * ClientIdentifier and the clock fields. On packages whose name contains "android", it also sends
 * the stored McId both in the body and as a query parameter on the endpoint. The reply is
 * unwrapped by the nested class named GetPageDetailsObject here, whose field yields a
 * MarketVersionResponseObject with an AppVersion string.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class MarketVersionRequest extends NetworkRequest {

	public MarketVersionRequest(RequestListener listener) {
		this.listener = listener;
		
		endpoint = "InpMobile_MarketVersionVerification";
		
		JSONObject json = new JSONObject();
		try {
			json.put("ClientIdentifier", "1");
			json.put("CurrentDateTime", Calendar.getInstance(TimeZone.
	                getTimeZone("UTC")).getTimeInMillis());
			json.put("TimeOffset", (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60));
			
			if (AppUtils.getPackageName().contains("android")) {
				String mcId = ContentManager.getMcId();
				// A null McId is replaced by an empty string, so the query becomes "?McId=" rather
				// than "?McId=null".
				if (mcId == null)
					mcId = "";
				
				json.put("McId", mcId);
				endpoint += "?McId=" + mcId;
			}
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
		public MarketVersionResponseObject InpMobile_MarketVersionVerificationResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_MarketVersionVerificationResult;
		}
	}
	
	public static class MarketVersionResponseObject extends ResponseObject {
		private static final long serialVersionUID = 456654615849825288L;
		public String AppVersion;
	}

}
