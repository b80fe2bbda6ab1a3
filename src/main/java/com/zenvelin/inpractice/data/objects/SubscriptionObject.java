/*
 * Serializable data holder that Jackson fills by field name, with two helpers that turn its date
 * strings into Date values. The helpers are marked @JsonIgnore so that Jackson does not treat them
 * as extra properties.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One entitlement from VerifyApplication: the TOC it grants, the date of its current content, when
 * it ends, and its funders.
 */
public class SubscriptionObject implements Serializable {
	/**
	 * Fixed so that objects serialized under this value still deserialize after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 8598333924413350222L;

	public String ProductId;
	public String LastUpdatedDate;
	public String EndDate;
	/**
	 * Must be non-null: ContentManager adds all of them to its funder list.
	 */
	public ArrayList<FunderItem> Funders;

	/**
	 * Same format as the other dates ("MM/dd/yyyy kk:mm:ss"). A date that does not parse gives the
	 * epoch.
	 */
	@JsonIgnore
	public Date getLastUpdated() {
		return AppUtils.parseDate(LastUpdatedDate);
	}

	/**
	 * A missing or unparsable end date gives the epoch, which counts as expired.
	 */
	@JsonIgnore
	public Date getEndDate() {
		return AppUtils.parseDate(EndDate);
	}
}
