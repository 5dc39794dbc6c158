/*
 * A Jackson 1 bean for a ticket purchase. The annotated getters and setters map the JSON keys
 * name, purchaseDate and tickets, so writing and parsing use the same key names. The ticket list
 * starts empty, so a document without a tickets key yields an empty list rather than null.
 */
package com.obvavia.renegaderaces.ticketing;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A Jackson-mapped purchase: the event (show) the tickets are for, the day they were bought, and
 * the tickets. {"name":"Summer Final","purchaseDate":"Jun 1, 2027","tickets":[&lt;TicketJSON&gt;]}
 */
public class EventJSON
{
	private String name;
	/**
	 * A display string, not parsed as a date here.
	 */
	private String purchaseDate;
	/**
	 * A setter call with null replaces the empty list with null.
	 */
	private List<TicketJSON> ticketsList = new ArrayList<TicketJSON>();

	@JsonProperty("name")
	public void setName(String n) {
		this.name = n;
	}

	@JsonProperty("purchaseDate")
	public void setPurchaseDate(String date) {
		this.purchaseDate = date;
	}

	@JsonProperty("tickets")
	public void setTicketsList(List<TicketJSON> tickets) {
		this.ticketsList = tickets;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("purchaseDate")
	public String getPurchaseDate() {
		return purchaseDate;
	}

	@JsonProperty("tickets")
	public List<TicketJSON> getTicketsList() {
		return ticketsList;
	}
}
