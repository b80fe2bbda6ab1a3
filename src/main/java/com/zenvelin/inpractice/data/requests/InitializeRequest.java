/*
 * Prepares the startup call, choosing the endpoint and the reply shape from the app's package
 * name. Packages without "android" in the name call InpMobile_Initialize with no body. Other
 * packages call InpMobile_InitializeBySpecialty with the stored local id and McId. getResponseType
 * repeats the same package test, so the wrapper class matches the endpoint chosen in the
 * constructor, and both wrappers unwrap to the same InitializeResponseObject of server-supplied
 * ids and URLs.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.json.JSONObject;

public class InitializeRequest extends NetworkRequest {

	public InitializeRequest(RequestListener listener) {
		this.listener = listener;
		
		// usePost is false, and on the android path both ids go into the query string as well as
		// into the body.
		usePost = false;
		
		if (!AppUtils.getPackageName().contains("android")) {
			endpoint = "InpMobile_Initialize";
			body = null;
		}
		else {
			endpoint = "InpMobile_InitializeBySpecialty";
			// Null ids become empty strings first, because concatenating null would put the text
			// "null" into the query string.
			String localId = ContentManager.getLocalUserId();
			if (localId == null)
				localId = "";
			
			String mcId = ContentManager.getMcId();
			if (mcId == null)
				mcId = "";
			
			endpoint += "?LocalId=" + localId + "&McId=" + mcId;
			
			JSONObject json = new JSONObject();
			try {
				json.put("LocalId", localId);
				json.put("McId", mcId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			body = json.toString();
		}
	}

	@Override
	public Class getResponseType() {
		// This test must stay in step with the branch in the constructor. If only one of them
		// changed, the wrapper named here would no longer be the one whose field carries the
		// chosen endpoint's name.
		return (!AppUtils.getPackageName().contains("android")) ? InitializeObject.class : SpecialtyInitializeObject.class;
	}
	
	public static class InitializeObject extends ResponseContainer {
		public InitializeResponseObject InpMobile_InitializeResult;

		@Override
		public ResponseObject getResponse() {			
			return InpMobile_InitializeResult;
		}
	}
	
	public static class SpecialtyInitializeObject extends ResponseContainer {
		public InitializeResponseObject InpMobile_InitializeBySpecialtyResult;

		@Override
		public ResponseObject getResponse() {			
			return InpMobile_InitializeBySpecialtyResult;
		}
	}
	
	public static class InitializeResponseObject extends ResponseObject {
		private static final long serialVersionUID = -8575265808008487731L;
		public String AllDrugsId;
		public String ForgotPasswordUrl;
		public String MobileInformation;
		public String ProductionUrl;
		public String RedirectUrl;
		public String RegistrationUrl;
		public String UsersGuideUrl;
	}

}
