/*
 * Groups drug reference entries under one content item, forming one section of DrugReference.
 */
package com.zenvelin.inpractice.data.objects;

import java.util.ArrayList;

public class Drugs extends ContentItem {
	private static final long serialVersionUID = -147208757121959960L;
	public ArrayList<DrugReferenceEntry> Drugs;
}
