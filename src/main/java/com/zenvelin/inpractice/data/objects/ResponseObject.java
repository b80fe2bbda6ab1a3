/*
 * A base response carrying a StatusObject, whose code decides whether the response signals an
 * error.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class ResponseObject implements Serializable {
	private static final long serialVersionUID = -2621319409005142713L;
	
	public StatusObject Status;
}
