/*
 * Fills one static int array when the class is first initialized; only the static block writes it.
 * A lookup reads contentTypeSwitchMap[type.ordinal()] and gets a number from 1 to 17, or 0 for any
 * constant without an entry.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.ContentType;

/**
 * Maps each ContentType ordinal to a fixed case number, so switch code does not depend on the
 * enum's declaration order.
 */
class ContentTypeSwitchMap {

    /**
     * Sized to the current enum. Any constant not listed below stays at 0, which matches no case
     * and falls to default.
     */
    static final int[] contentTypeSwitchMap = new int[ContentType.values().length];

    static {
        // Each entry is guarded on its own. If a constant no longer exists, NoSuchFieldError skips
        // only that entry and the rest are still filled.
        try {
            // Case numbers run from 1 to 17 in the order listed here, so Reference gets 1 and
            // Undefined gets 17.
            contentTypeSwitchMap[ContentType.Reference.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.HtmlContent.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Calculator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.ExpertInsight.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.AlgorithmInsight.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Each number is used once; a repeated number would make two types share one case.
            contentTypeSwitchMap[ContentType.Drug.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.DrugReference.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.EvidenceRating.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Guideline.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        // Table is numbered before Page; only the number each type receives matters, not the order
        // of these blocks.
        try {
            contentTypeSwitchMap[ContentType.Table.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Page.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Figure.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Resource.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Video is 14, and the three types that openItem treats as unknown take 15 to 17.
            contentTypeSwitchMap[ContentType.Video.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Provider.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeSwitchMap[ContentType.Supporter.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            // 17 is the largest value stored. Ordinals only select the slot, so reordering
            // ContentType changes the slots but not these numbers.
            contentTypeSwitchMap[ContentType.Undefined.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
    }

}
