/*
 * Enumerates kinds of content item; Undefined is declared first, so its ordinal is zero.
 */
package com.zenvelin.inpractice.data;

public enum ContentType {
    Undefined,
    Provider,
    Supporter,
    Page,
    Video,
    Guideline,
    Calculator,
    ExpertInsight,
    AlgorithmInsight,
    HtmlContent,
    Resource,
    EvidenceRating,
    DrugReference,
    Reference,
    Table,
    Figure,
    Drug;
}
