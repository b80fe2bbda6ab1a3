/*
 * Serializable record for one clinical trial; every field is a public string, including status,
 * phase and url.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class ClinicalTrialItem implements Serializable 
{
	private static final long serialVersionUID = 4264235093739393817L;
	
	public String nct_id;
	public String title;
	public String status;
	public String last_changed;
	public String condition_summary;
	public String id_info;
	public String phase;
	public String url;
}
