/*
 * Resource sections a navigation list item can hold; NavigationFragment opens them through
 * AppUtils.openResourceSection.
 */
package com.zenvelin.inpractice.fragments;

public enum Resources
{
	Specialties, DecisionTools, Calculators, DrugReference, Guidelines, PubMed, ClinicalTrials
}
