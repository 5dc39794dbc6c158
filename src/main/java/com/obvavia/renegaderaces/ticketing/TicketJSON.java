/*
 * Holds one ticket's id, tier name and payment id. Jackson JsonProperty annotations map each
 * getter and setter to the JSON field of the same name for binding.
 */
package com.obvavia.renegaderaces.ticketing;

import org.codehaus.jackson.annotate.JsonProperty;

public class TicketJSON
{
	private String ticketId;
	private String tierName;
	private String paymentId;
	
	@JsonProperty("ticketId")
    public void setTicketId(String id) {
    	this.ticketId = id;
    }

	@JsonProperty("tierName")
    public void setTierName(String tn) {
    	this.tierName = tn;
    }
    
	@JsonProperty("paymentId")
    public void setPaymentId(String pid) {
    	this.paymentId = pid;
    }
	
	@JsonProperty("ticketId")
	public String getTicketId(){
		return ticketId;
	}
	
	@JsonProperty("tierName")
	public String getTierName(){
		return tierName;
	}
	
	@JsonProperty("paymentId")
	public String getPaymentId(){
		return paymentId;
	}
}
