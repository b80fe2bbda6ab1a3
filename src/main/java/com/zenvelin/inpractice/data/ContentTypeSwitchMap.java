/*
 * Builds a lookup table, filled once when the class is first used, that turns each ContentType
 * constant's ordinal into a fixed case number from 1 to 17. A switch can index the table by
 * ordinal, so each case stays tied to the named constant rather than to its position in the enum.
 */
package com.zenvelin.inpractice.data;

class ContentTypeSwitchMap {
	// maps ContentType ordinals to switch case numbers
	static final int[] contentTypeSwitchMap = new int[ContentType.values().length];

	static {
		// Each assignment has its own try. If one constant is missing at run time, the
		// NoSuchFieldError skips only that entry and the rest of the table is still filled.
		try {
			// Example: if Undefined is the first constant, entry 0 holds 1.
			contentTypeSwitchMap[ContentType.Undefined.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Supporter.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Provider.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Video.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.EvidenceRating.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Table.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Page.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Reference.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Calculator.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.ExpertInsight.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.AlgorithmInsight.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.HtmlContent.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Resource.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Figure.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.DrugReference.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Drug.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			contentTypeSwitchMap[ContentType.Guideline.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
	}
}
