package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.apache.http.StatusLine;

/**
 * 
 * Interface for implementing custom callbacks for a network request.
 * 
 */
public interface RequestListener {

	/**
	 * Notification of a HTTP StatusLine.
	 * 
	 * @param status
	 *            http.StatusLine that was returned with the error.
	 */
	public void onStatus(StatusLine status);

	/**
	 * Notification of a Response.
	 * 
	 * @param obj
	 *            ResponseObject that was returned in the response.
	 */
	public void onResponse(ResponseObject obj);

	/**
	 * Notification of a Error.
	 * 
	 * @param error
	 *            Error description.
	 */
	public void onError(Exception error);
}
