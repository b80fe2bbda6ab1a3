/*
 * Builds the Apache HttpClient request for one API call and routes its outcome to the request's
 * RequestListener. buildRequest first merges device details into the JSON body through
 * addDeviceInfo. It then joins the configured base URL with the subclass endpoint and adds the
 * same details as query parameters through appendDeviceParams. Finally it wraps the result in a
 * POST or GET. The worker that removes queued requests calls buildRequest, executes the result,
 * and reports back through deliverStatus, deliverResponse or deliverError.
 */
package com.zenvelin.inpractice.data;

import android.os.Build;
import android.util.Log;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.GetContentRequest;
import com.zenvelin.inpractice.data.requests.GetPageDetailsRequest;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;
import com.zenvelin.inpractice.data.requests.InitializeRequest;
import com.zenvelin.inpractice.data.requests.InsertSearchRequest;
import com.zenvelin.inpractice.data.requests.LoginRequest;
import com.zenvelin.inpractice.data.requests.MarketVersionRequest;
import com.zenvelin.inpractice.data.requests.SearchClinicalTrialsRequest;
import com.zenvelin.inpractice.data.requests.SearchGSARequest;
import com.zenvelin.inpractice.data.requests.SearchPubMedRequest;
import com.zenvelin.inpractice.data.requests.UserStateRequest;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import java.net.URLEncoder;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * Base class for custom requests. Results are delivered to the
 * {@link RequestListener} set on the request.
 * 
 */
public abstract class NetworkRequest {
	protected RequestListener listener;
	/**
	 * PriorityComparator sorts ascending on this value, so a request with priority 1 is taken
	 * before one with priority 3.
	 */
	protected int priority; // Lower priority means order in which the request is called.
	protected String body;
	protected boolean usePost = true;
	/**
	 * Path appended to the base service URL; each subclass supplies its own.
	 */
	protected String endpoint = null;

	/**
	 * Returns null if any step throws, after passing the exception to the listener; the worker
	 * skips a null request without executing it.
	 */
	public HttpRequestBase buildRequest() {
		HttpRequestBase httpRequest = null;

		try {
			// Must run before the entity is built, because it replaces body with the merged JSON.
			addDeviceInfo();
			// The system property lets the service host be overridden; otherwise the built-in
			// default is used.
			String devicePrivateUrl = System.getProperty("inpractice.service.url", "https://mobile.service.example/mobileservice/") + this.endpoint;
			devicePrivateUrl = this.appendDeviceParams(devicePrivateUrl);
			if (usePost) {
				httpRequest = new HttpPost(devicePrivateUrl);
				httpRequest.addHeader("Content-Type", "application/json");
				// A null body gives a POST with no entity; for the listed request types
				// addDeviceInfo has already made body non-null.
				if (body != null) {
					StringEntity jsonBody = new StringEntity(body, "UTF-8");
					((HttpPost) httpRequest).setEntity(jsonBody);
				}
			} else {
				httpRequest = new HttpGet(devicePrivateUrl);
				// The JSON content type is set on GET too, even though a GET carries no body.
				httpRequest.addHeader("Content-Type", "application/json");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// There was an error sending request, deliver the Exception to the listener.
			if (this.listener != null)
				this.listener.onError(e);
		}
		return httpRequest;
	}

	public void deliverStatus(StatusLine status) {
		Log.d("NetworkRequest", status.toString());
		if (this.listener != null)
			this.listener.onStatus(status);
	}

	public void deliverResponse(ResponseObject obj) {
		// String concatenation lets a null response be logged without throwing; the worker passes
		// null when the reply has no entity.
		Log.d("NetworkRequest", obj + "");
		if (this.listener != null)
			this.listener.onResponse(obj);
	}

	public void deliverError(Exception obj) {
		Log.d("NetworkRequest", obj.toString());
		if (this.listener != null)
			this.listener.onError(obj);
	}

	/**
	 * Get the type of the objected defined in the implementing class.
	 * 
	 */
	public abstract Class getResponseType();

	/**
	 * Set the priority of the request.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Acts only when the package name contains "android" and this is one of the listed request
	 * types. A null body starts an empty object, so it becomes {"ProductId":…, …, "OSVersion":…}.
	 * Keys already present are overwritten. If body is not a JSON object, the parse throws, the
	 * exception is caught, and body stays unchanged.
	 */
	public void addDeviceInfo() {
		if (AppUtils.getPackageName().contains("android") && (this instanceof InitializeRequest
				|| this instanceof LoginRequest || this instanceof VerifyApplicationRequest || this instanceof UserStateRequest
				|| this instanceof GetPageDetailsRequest || this instanceof InsertSearchRequest
				|| this instanceof GetContentRequest || this instanceof GetWhatsNewRequest 
				|| this instanceof InsertSearchRequest  || this instanceof MarketVersionRequest
				|| this instanceof SearchPubMedRequest  || this instanceof SearchClinicalTrialsRequest
				|| this instanceof SearchGSARequest)) {
			try {
				JSONObject json = null;
				if(this.body == null)
					json = new JSONObject();
				else
					json = new JSONObject(this.body);
				// Product and application ids are sent lowercased, both here and in the query
				// string.
				json.put("ProductId", AppUtils.getProductId().toLowerCase());
				json.put("ApplicationId", AppUtils.getAppId().toLowerCase());
				json.put("DeviceModel", Build.MODEL);
				json.put("DeviceType", "Android");
				json.put("OSVersion", Build.VERSION.RELEASE);
				this.body = json.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same condition as addDeviceInfo, so the device details go out both in the body and
	 * in the URL.
	 */
	public String appendDeviceParams(String url) {
		if (AppUtils.getPackageName().contains("android") && (this instanceof InitializeRequest
				|| this instanceof LoginRequest || this instanceof VerifyApplicationRequest || this instanceof UserStateRequest
				|| this instanceof GetPageDetailsRequest || this instanceof InsertSearchRequest
				|| this instanceof GetContentRequest || this instanceof GetWhatsNewRequest
				|| this instanceof InsertSearchRequest || this instanceof MarketVersionRequest
				|| this instanceof SearchPubMedRequest || this instanceof SearchClinicalTrialsRequest
				|| this instanceof SearchGSARequest)) {
			// Picks the separator by whether a query already exists: "…/Login" becomes
			// "…/Login?ProductId=…", while "…/x?a=1" becomes "…/x?a=1&ProductId=…".
			if (url.contains("?")) {
				url += "&";
			} else {
				url += "?";
			}
			try {
				url += "ProductId=" + URLEncoder.encode(AppUtils.getProductId().toLowerCase(), "UTF-8");
				url += "&ApplicationId=" + URLEncoder.encode(AppUtils.getAppId().toLowerCase(), "UTF-8");
				url += "&DeviceModel=" + URLEncoder.encode(Build.MODEL, "UTF-8");
				// The literal needs no encoding.
				url += "&DeviceType=Android";
				url += "&OSVersion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}
}
