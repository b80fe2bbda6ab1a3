/*
 * A content item describing a guideline, with two PDF references and its source.
 */
package com.zenvelin.inpractice.data.objects;

public class Guideline extends ContentItem {
	private static final long serialVersionUID = -5540671198563615834L;
	
	public String Pdf;
	public String InternalPdf;
	public String Source;
}
