/*
 * A serializable search result record whose Jackson setters redirect two incoming properties into
 * other fields.
 */
package com.zenvelin.inpractice.data.objects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GSASearchItem implements Serializable {
	private static final long serialVersionUID = 7926818887825058280L;

	public String pagetype;
	public String guid;
	public String searchTitle;
	public String searchDescription;
	public String title;
	public int NumberOfItems;
	public String date;
	public String searchSource;
	
	/**
	 * Jackson sends the searchTitle property to this setter rather than to the field, so its value
	 * is stored in title.
	 */
	@JsonProperty("searchTitle")
    public void setSearchTitle(String title) {
        this.title = title;
    }
	
	/**
	 * Maps the incoming searchDate property onto the date field.
	 */
	@JsonProperty("searchDate")
    public void setSearchDate(String date) {
        this.date = date;
    }
}
