/*
 * Names a list type holding top-level drug interaction entries, each of which may nest further
 * entries.
 */
package com.zenvelin.inpractice.data.objects;

import java.util.ArrayList;

public class DrugInteractionServerFormatHack extends ArrayList<DrugInteractionServerHack> {}
