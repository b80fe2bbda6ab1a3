/*
 * Serializable result set made of a NumberOfItems count and a list of ClinicalTrialItem entries.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicalTrialsResponse implements Serializable
{
	private static final long serialVersionUID = -2891522986086231428L;
	
	public int NumberOfItems;
	public ArrayList<ClinicalTrialItem> items;
}
