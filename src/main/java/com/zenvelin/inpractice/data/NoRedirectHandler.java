/*
 * Tells HttpClient never to follow redirects, so a 302 reaches the worker, which hands the
 * Location header to the manager's parseResponse.
 */
package com.zenvelin.inpractice.data;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Disables automatic redirect following; redirects are handled by the request processor.
 * 
 */

class NoRedirectHandler implements RedirectHandler {

	final RequestManager	manager;

	NoRedirectHandler(RequestManager requestManager)
	{
		manager = requestManager;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context)
	{
		return false;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context)
	{
		// Never consulted, since isRedirectRequested always returns false.
		return null;
	}

}
