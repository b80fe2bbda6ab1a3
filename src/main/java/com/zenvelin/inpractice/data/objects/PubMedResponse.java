/*
 * A serializable response holding an item count and the list of PubMedItem results.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class PubMedResponse implements Serializable {
	private static final long serialVersionUID = 3327308645206159861L;

	public int NumberOfItems;
	public ArrayList<PubMedItem> items;
}
