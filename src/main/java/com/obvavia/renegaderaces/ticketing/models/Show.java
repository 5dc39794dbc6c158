/*
 * Maps one show and its tiers to and from JSON with Jackson, through the annotated getters and
 * setters; unknown keys are ignored. isValid and getValuesAsString are marked JsonIgnore, so they
 * are not written out as properties. getValuesAsString and fromString form a round trip:
 * TicketingUtils writes the text into the intent and the selection screen reads it back.
 */
package com.obvavia.renegaderaces.ticketing.models;

import com.obvavia.renegaderaces.util.StringUtils;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * A show that tickets can be bought for, one entry of the available-tickets JSON (see Shows):
 * {"showId":"101","showName":"Summer Final","showDate":"Sun, Jun 13 2027",
 * "tiers":[{"tierName":"General Admission","price":"25.00"}]}. Prices are decimal texts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Show {

	private String showId;
	private String showName;
	private String showDate;
	private List<Tier> tiers;

	/** One kind of ticket of a show, with its price. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Tier {
		private String tierName;
		/**
		 * Kept as text so that TicketSelectionFragment can build an exact BigDecimal from it.
		 */
		private String price;

		@JsonProperty("tierName")
		public String getTierName() {
			return tierName;
		}

		@JsonProperty("tierName")
		public void setTierName(String name) {
			tierName = name;
		}

		@JsonProperty("price")
		public String getPrice() {
			return price;
		}

		@JsonProperty("price")
		public void setPrice(String p) {
			price = p;
		}
	}

	@JsonProperty("showId")
	public String getShowId() {
		return showId;
	}

	@JsonProperty("showId")
	public void setShowId(String id) {
		showId = id;
	}

	@JsonProperty("showName")
	public String getShowName() {
		return showName;
	}

	@JsonProperty("showName")
	public void setShowName(String name) {
		showName = name;
	}

	@JsonProperty("showDate")
	public String getShowDate() {
		return showDate;
	}

	@JsonProperty("showDate")
	public void setShowDate(String date) {
		showDate = date;
	}

	@JsonProperty("tiers")
	public List<Tier> getTiers() {
		return tiers;
	}

	@JsonProperty("tiers")
	public void setTiers(List<Tier> t) {
		tiers = t;
	}

	/** A show can be offered when it has a name, a date and at least one tier with a price. */
	@JsonIgnore
	public boolean isValid() {
		// For example, a show whose tiers are [] is invalid, and so is a show with one tier whose
		// price is "".
		if (StringUtils.isNullOrEmpty(showName) || StringUtils.isNullOrEmpty(showDate) || tiers == null
				|| tiers.isEmpty())
			return false;
		for (Tier tier : tiers) {
			if (StringUtils.isNullOrEmpty(tier.getTierName()) || StringUtils.isNullOrEmpty(tier.getPrice()))
				return false;
		}
		return true;
	}

	/** The show as JSON text, as it is handed to the ticket selection screen. */
	@JsonIgnore
	public String getValuesAsString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			// A serialization failure gives an empty text instead of an exception.
			return "";
		}
	}

	/** The show of getValuesAsString's text. */
	public static Show fromString(String values) throws IOException {
		// Throws IOException for text that is not a show's JSON; keys it doesn't know are ignored.
		return new ObjectMapper().readValue(values, Show.class);
	}
}
