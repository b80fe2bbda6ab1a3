/*
 * Uploads a caller-supplied body to InpMobile_ProcessMobileFile and describes it through HTTP
 * headers instead of JSON fields. The constructor captures the file guid, the manifest and build
 * versions, and the device name and SDK level from Build. buildRequest lets the base class create
 * the request, then adds those headers plus the stored local user id.
 */
package com.zenvelin.inpractice.data.requests;

import android.os.Build;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.apache.http.client.methods.HttpRequestBase;

public class SubmitPlayerRequest extends NetworkRequest {
	
	private String fileNameGuid;
	private String deviceType;	
	private String osVersion;
	private String manifestVersion;
	private String buildVersion;

	public SubmitPlayerRequest(RequestListener listener, String guid, String manifestVersion, String buildVersion, String body) {
		this.listener = listener;
		
		endpoint = "InpMobile_ProcessMobileFile";
		
		fileNameGuid = guid;
		deviceType = Build.DEVICE;
		// SDK_INT is an int, so appending "" turns, for example, 19 into the header text "19".
		osVersion = Build.VERSION.SDK_INT + "";
		this.manifestVersion = manifestVersion;
		this.buildVersion = buildVersion;
		this.body = body;
	}

	@Override
	public HttpRequestBase buildRequest() {
		HttpRequestBase request = super.buildRequest();
		
		request.addHeader("FileNameGuid", fileNameGuid);
		// The local user id is read when the request is built, not when it is constructed, so it
		// reflects ContentManager at build time.
		request.addHeader("LocalId", ContentManager.getLocalUserId());
		request.addHeader("DeviceType", deviceType);
		request.addHeader("OsVersion", osVersion);
		request.addHeader("ManifestVersion", manifestVersion);
		request.addHeader("BuildVersion", buildVersion);
		
		return request;
	};
	
	@Override
	public Class getResponseType() {
		return ResponseObject.class;
	}
	
	public static class SubmitPlayerObject extends ResponseContainer {
		SubmitPlayerResponseObject response;

		@Override
		public ResponseObject getResponse() {
			return response;
		}
	}
	
	public static class SubmitPlayerResponseObject extends ResponseObject {
		private static final long serialVersionUID = 4037285407813749324L;
	}

}
