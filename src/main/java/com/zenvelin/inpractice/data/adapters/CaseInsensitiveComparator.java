/*
 * Orders strings ignoring case by lowercasing both before comparing; GSASearchAdapter uses it to
 * sort its group keys, so "apple" comes before "Banana".
 */
package com.zenvelin.inpractice.data.adapters;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
	CaseInsensitiveComparator(GSASearchAdapter gsaSearchAdapter) {
		outer = gsaSearchAdapter;
	}

	public int compare(Object s1, Object s2) {
		return compareLowerCase((String) s1, (String) s2);
	}

	public int compareLowerCase(String s1, String s2) {
		s1 = s1.toLowerCase();
		s2 = s2.toLowerCase();

		return s1.compareTo(s2);
	}

	final GSASearchAdapter outer;
}
