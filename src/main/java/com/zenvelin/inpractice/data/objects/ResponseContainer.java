/*
 * An abstract serializable wrapper whose subclasses return a ResponseObject carrying a status.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public abstract class ResponseContainer implements Serializable {
	public abstract ResponseObject getResponse();
}
