/*
 * Wraps a parsed list of shows together with an error message. parse reads the JSON through the
 * nested ShowList holder, and error makes an empty, invalid result. isValid looks only at the
 * message, so a parsed list with no shows is still valid; callers tell "no shows" from "not read"
 * by isValid and size.
 */
package com.obvavia.renegaderaces.ticketing.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The shows that tickets are sold for, read from the available-tickets JSON
 * {"shows":[&lt;Show&gt;, ...]}. When the list could not be had, it is invalid and holds the
 * reason.
 */
public class Shows {

	@JsonIgnoreProperties(ignoreUnknown = true)
	static class ShowList {
		/**
		 * Starts empty, so a document without a "shows" key yields an empty list.
		 */
		private List<Show> shows = new ArrayList<Show>();

		@JsonProperty("shows")
		public List<Show> getShows() {
			return shows;
		}

		@JsonProperty("shows")
		public void setShows(List<Show> s) {
			shows = s;
		}
	}

	private final List<Show> mShows;
	private final String mErrorMessage;

	private Shows(List<Show> shows, String errorMessage) {
		mShows = shows;
		mErrorMessage = errorMessage;
	}

	/** The shows of the JSON text in the stream. */
	public static Shows parse(InputStream in) throws IOException {
		ShowList list = new ObjectMapper().readValue(in, ShowList.class);
		// "shows": null in the JSON sets the list to null; it is replaced by an empty list so that
		// size and get still work.
		return new Shows(list.getShows() == null ? new ArrayList<Show>() : list.getShows(), null);
	}

	/** No shows, because of the given reason. */
	public static Shows error(String errorMessage) {
		return new Shows(new ArrayList<Show>(), errorMessage);
	}

	public boolean isValid() {
		return mErrorMessage == null;
	}

	public int size() {
		return mShows.size();
	}

	public Show get(int index) {
		return mShows.get(index);
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
