/*
 * Serializable pair of a ContentType and an Id that names one content item.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.data.ContentType;

import java.io.Serializable;

public class BatchDLRequest implements Serializable
{
	private static final long serialVersionUID = 4430269731753574519L;
	
	public ContentType Type;
	public String Id;
}
