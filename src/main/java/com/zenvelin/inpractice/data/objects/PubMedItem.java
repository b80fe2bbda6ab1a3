/*
 * A serializable result holding a list of author strings and three single-value string fields.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class PubMedItem implements Serializable {
	private static final long serialVersionUID = -3818814664682033328L;

	public ArrayList<String> AU;
	public String TI;
	public String PMID;
	public String SO;
}
