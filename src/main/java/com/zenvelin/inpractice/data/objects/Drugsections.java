/*
 * Holds a drug's ten text sections and maps a position index to both a string resource label and
 * the matching field's text. Both lookups use the order of the Sections enum, not the order the
 * fields are declared in. So index 2 means Dosage in each lookup, even though Formulations is the
 * third declared field. Indexes out of range are clamped to the first or last section rather than
 * rejected.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.R;

import java.io.Serializable;

public class Drugsections implements Serializable {
	private static final long serialVersionUID = 6527814229167535815L;
	
	/**
	 * Equals the number of Sections constants, so indexes 0 through SECTION_COUNT - 1 reach every
	 * section without clamping.
	 */
	public static final int SECTION_COUNT = 10;
	
	/**
	 * Declaration order sets the index used by getSectionLabel and getSectionContent; reordering
	 * the constants changes which label and content an index returns.
	 */
	enum Sections {
		BrandNames,
		Classifications,
		Dosage,
		Formulations,
		Indications,
		Pharmacology,
		PregLacConsiderations,
		References,
		SideEffects,
		Warnings
	}
	
	public String BrandNames;
	public String Classifications;
	public String Formulations;
	public String Dosage;
	public String Indications;
	public String Pharmacology;
	public String PregLacConsiderations;
	public String References;
	public String SideEffects;
	public String Warnings;
	
	public int getSectionLabel(int idx) {
		Sections[] sections = Sections.values();
		// Clamps the index: -3 becomes 0 (BrandNames) and 15 becomes 9 (Warnings).
		if(idx < 0) idx = 0;
		if(idx > sections.length - 1) idx = sections.length - 1;
		
		int title = -1;
		switch(sections[idx]) {
		case BrandNames:
			title = R.string.brand_names;
			break;
		case Classifications:
			title = R.string.classifications;
			break;
		case Formulations:
			title = R.string.formulations;
			break;
		case Indications:
			title = R.string.indications;
			break;
		case Dosage:
			title = R.string.dosage;
			break;
		case SideEffects:
			title = R.string.side_effects;
			break;
		case Warnings:
			title = R.string.warnings;
			break;
		case PregLacConsiderations:
			title = R.string.preglac_considerations;
			break;
		case Pharmacology:
			title = R.string.pharmacology;
			break;
		// References shares its branch with default, so title never stays at -1.
		case References:
		default:
			title = R.string.references;
			break;
		}
		
		return title;
	}
	
	/**
	 * Get the section's content by an index. getSectionLabel
	 * gives the label for the same index.
	 * 
	 * @param idx Index of the section content item to retrieve
	 * @return String, representing the section's content
	 * */
	public String getSectionContent(int idx) {
		Sections[] sections = Sections.values();
		// Uses the same clamping as getSectionLabel, so a label and its content always come from
		// the same section.
		if(idx < 0) idx = 0;
		if(idx > sections.length - 1) idx = sections.length - 1;
		
		String content = "";
		switch(sections[idx]) {
		case BrandNames:
			content = BrandNames;
			break;
		case Classifications:
			content = Classifications;
			break;
		case Formulations:
			content = Formulations;
			break;
		case Indications:
			content = Indications;
			break;
		case Dosage:
			content = Dosage;
			break;
		case SideEffects:
			content = SideEffects;
			break;
		case Warnings:
			content = Warnings;
			break;
		case PregLacConsiderations:
			content = PregLacConsiderations;
			break;
		case Pharmacology:
			content = Pharmacology;
			break;
		// Every index reaches a branch, so the result is null only when the selected field itself
		// is null.
		case References:
		default:
			content = References;
			break;
		}
		
		return content;
	}
}
