/*
 * Selects which HomeActivity screen GSASearchAdapter opens for a tapped result.
 */
package com.zenvelin.inpractice.data.adapters;

public enum GSASearchType {

	Specialties, Tools, Drugs, Guidelines
}
