/*
 * A serializable tree node with a title, some text and child sections of the same type, so entries
 * can nest to any depth.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class DrugInteractionServerHack implements Serializable {

	public String Title;
	public String Text;
	public ArrayList<DrugInteractionServerHack> Sections;
}
