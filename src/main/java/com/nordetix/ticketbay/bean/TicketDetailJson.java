/*
 * Stores a whole ticket detail as one JSON string under a card_id key that the caller chooses,
 * instead of spreading it over one column per field.
 */
package com.nordetix.ticketbay.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class TicketDetailJson {

	@Id
	@NoAutoIncrement
	private int card_id;
	@Column(column = "json")
	private String json;

	public int getCard_id() {
		return card_id;
	}

	public void setCard_id(int card_id) {
		this.card_id = card_id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
