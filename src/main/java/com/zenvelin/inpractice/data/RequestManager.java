/*
 * Keeps one shared queue of network requests and the HTTP client that sends them. enqueue adds a
 * request, re-sorts the queue with PriorityComparator and, on first use, starts a thread running
 * RequestProcessor. Both helpers are built with this manager and can reach its package-visible
 * queue, thread and client. parseResponse turns raw response bytes into the request's response
 * type with Jackson and passes either the result or the error back to the request.
 */
package com.zenvelin.inpractice.data;

import android.util.Log;

import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RequestManager {
	/**
	 * Created lazily by getInstance, with no locking around the null check.
	 */
	private static RequestManager instance = null;
	
	ArrayList<NetworkRequest> pendingRequests = new ArrayList<NetworkRequest>();
	private Comparator<NetworkRequest> requestOrder = new PriorityComparator(this);
	private Runnable workerLoop = new RequestProcessor(this);
	Thread workerThread;

	DefaultHttpClient httpClient;
	
	private RequestManager() {
		BasicHttpParams params = new BasicHttpParams();
		// Connecting and reading each time out after 60 * 1000 = 60000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		httpClient = new DefaultHttpClient(params);
		httpClient.setRedirectHandler(new NoRedirectHandler(this));
	}
	
	public static RequestManager getInstance()
	{
		if (instance == null)
			instance = new RequestManager();
		
		return instance;
	}
	
	public synchronized void enqueue(NetworkRequest request)
	{
		// Locks the list itself, so other code that synchronizes on pendingRequests sees either
		// none or all of the add and sort.
		synchronized (pendingRequests)
		{
			pendingRequests.add(request);
			// Re-sorting after every add keeps the whole list in requestOrder.
			Collections.sort(pendingRequests, requestOrder);
		}

		// The thread is created only while the field is null. Because enqueue is synchronized on
		// this manager, two callers cannot both start one.
		if (workerThread == null)
		{
			workerThread = new Thread(workerLoop);
			workerThread.start();
		}
	}
	
	final void parseResponse(NetworkRequest request, byte[] rawData)
	{
		ObjectMapper om = new ObjectMapper();
		// Unknown JSON fields are ignored instead of failing, and untyped JSON arrays become
		// Object[] rather than List.
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		om.configure(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, true);
		
		try {
			Object response = om.readValue(rawData, request.getResponseType());
			
			// A ResponseContainer wraps the real payload, so its inner response is delivered. Any
			// other result is cast to ResponseObject; if the cast fails, the exception goes to
			// deliverError.
			if (response instanceof ResponseContainer) {
				request.deliverResponse(((ResponseContainer) response).getResponse());
			} else {
				request.deliverResponse((ResponseObject) response);
			}
		} catch (JsonParseException e) {
			// Malformed JSON is logged together with the request body before the error is
			// reported.
			Log.d("Network Error", "Error in JSON returned from: " + request.getClass().getName() + " with data: " + request.body);
			request.deliverError(e);
		} catch (Exception e) {
			e.printStackTrace();
			request.deliverError(e);
		}
	}

}
