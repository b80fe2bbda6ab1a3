package com.zenvelin.inpractice.data;

import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Process any pending {@link NetworkRequest}s and send callbacks to the caller.
 * 
 */

class RequestProcessor implements Runnable
{
	final RequestManager	manager;

	RequestProcessor(RequestManager requestManager)
	{
		this.manager = requestManager;
	}

	@Override
	public void run()
	{

		// Runs until the queue is drained, then clears manager.workerThread.
		while (manager.pendingRequests.size() != 0) {
			NetworkRequest request = null;
			try {
				synchronized (manager.pendingRequests) {
					// Takes the head of the queue, holding the lock only for the removal.
					request = manager.pendingRequests.remove(0);
				}

				// Skip empty entries in the queue
				if (request == null) {
					continue;
				}

				HttpRequestBase httpRequest;
				httpRequest = request.buildRequest();

				// A null request means building failed and onError was already sent, so the
				// request is dropped with no pause.
				if (httpRequest != null) {
					// Add user agent to header.
					String defaultUserAgent = System.getProperty("http.agent");
					httpRequest.setHeader("User-Agent", defaultUserAgent);

					HttpResponse response = manager.httpClient.execute(httpRequest);

					StatusLine statusLine = response.getStatusLine();
					// Since NoRedirectHandler does not follow redirects, the Location value itself
					// is passed to parseResponse as the response bytes.
					if (statusLine.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
						byte[] body = response.getFirstHeader("Location").getValue().getBytes();
						// Releases the connection; a 302 skips the pause before the next request.
						response.getEntity().consumeContent();
						manager.parseResponse(request, body);
						continue;
					} else if (statusLine.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
						HttpEntity entity = response.getEntity();
						// Consume the http body to confirm to the connection manager that we are done with the data.
						if (entity != null) 
						{
							ByteArrayOutputStream bOut = new ByteArrayOutputStream();
							entity.writeTo(bOut);
							bOut.flush();
							entity.consumeContent();
							byte[] encoded = bOut.toByteArray();
							Log.d("Error Data", new String(encoded));
						}
						
						request.deliverStatus(statusLine);
						continue;
					} else {
						HttpEntity entity = response.getEntity();
						// Consume the http body to confirm to the connection manager that we are done with the data.
						if (entity != null) 
						{
							ByteArrayOutputStream bOut = new ByteArrayOutputStream();
							entity.writeTo(bOut);
							bOut.flush();
							entity.consumeContent();
							byte[] encoded = bOut.toByteArray();
							bOut.close();
							// The body is fully read and the connection released before parsing,
							// so parse time does not hold the connection.
							manager.parseResponse(request, encoded);
						} else
							request.deliverResponse(null);
					}
					
					// Short pause before the next request
					Thread.sleep(250);
				}

			} catch (Exception e) {
				// Any failure here, including one inside parseResponse, reaches onError, and the
				// loop then moves to the next request without a pause.
				e.printStackTrace();
				// There was an error sending request, deliver the Exception to the listener.
				request.deliverError(e);
			}
		}

		// On completion of request-processing, free the worker thread
		manager.workerThread = null;
	}

}
