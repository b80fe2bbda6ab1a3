/*
 * A serializable status with a code, a description and a message; only the code decides whether
 * there is an error.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class StatusObject implements Serializable {
	private static final long serialVersionUID = -7545599510764896484L;
	
	public String Code;
	public String Description;
	public String Message;
	
	/**
	 * The status counts as success only for code IP000 in any letter case; a missing code counts
	 * as an error.
	 */
	public boolean hasError() {
		if (Code == null) return true;
		return !Code.equalsIgnoreCase("IP000");
	}
}
