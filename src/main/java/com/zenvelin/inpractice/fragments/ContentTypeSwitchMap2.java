package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.ContentType;

/**
 * Maps each ContentType ordinal to a fixed case number, so switch code does not depend on the
 * enum's declaration order.
 */
class ContentTypeSwitchMap2 {

    /**
     * Sized to the current enum. Any constant not listed below stays at 0, which matches no case
     * and falls to default.
     */
    static final int[] $SwitchMap$com$zenvelin$inpractice$data$ContentType = new int[ContentType.values().length];

    static {
        // Each entry is guarded on its own. If a constant no longer exists, NoSuchFieldError skips
        // only that entry and the rest are still filled.
        try {
            // Case numbers run from 1 to 17 in the order listed here, so Reference gets 1 and
            // Undefined gets 17.
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Reference.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.HtmlContent.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Calculator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.ExpertInsight.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.AlgorithmInsight.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Drug.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.DrugReference.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.EvidenceRating.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Guideline.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Table.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Page.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Figure.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Resource.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Video.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Provider.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Supporter.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvelin$inpractice$data$ContentType[ContentType.Undefined.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
    }

}
