/*
 * Keeps the device's ticket purchases and starts the ticket screens. Purchases are read and
 * written as one JSON string with Jackson. addPurchase reads the whole list, appends one entry and
 * writes it all back, so earlier indexes do not move. The launch methods pass data between screens
 * as intent extras: the show as its JSON text, the chosen tiers as a JSON array string, and a
 * purchase as its index.
 */
package com.obvavia.renegaderaces.ticketing;

import android.app.Activity;
import android.content.Intent;

import com.obvavia.renegaderaces.ticketing.models.Show;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The tickets bought on this device and the ways between the ticket screens. Purchases are kept in
 * the skin's settings under "MyTickets" as a JSON array of EventJSON, oldest first; a purchase's
 * index in that array is how the screens name it.
 */
public class TicketingUtils {

	private static final String TAG = LogUtils.makeLogTag(TicketingUtils.class);
	static final String SETTING_MY_TICKETS = "MyTickets";

	/**
	 * The purchases made on this device, or null when none were stored or they can't be read.
	 */
	public static ArrayList<EventJSON> getMyTickets(SeedPreferences settings) {
		// An empty or missing setting gives null rather than an empty list, so callers that may
		// see no purchases must check.
		String json = settings.getString(SETTING_MY_TICKETS, "");
		if (StringUtils.isNullOrEmpty(json))
			return null;
		try {
			// The anonymous TypeReference keeps the element type, so the entries come back as
			// EventJSON objects, not maps.
			return new ObjectMapper().readValue(json, new TypeReference<ArrayList<EventJSON>>() {
			});
		} catch (IOException e) {
			LogUtils.LOGW(TAG, "Tickets not read: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Records a paid purchase of the tickets for the event, bought today.
	 * 
	 * @return its index among getMyTickets
	 */
	public static int addPurchase(SeedPreferences settings, String eventName, List<TicketJSON> tickets)
			throws IOException {
		// An unreadable list is treated like no purchases: the list starts empty, and the commit
		// below overwrites the stored text.
		ArrayList<EventJSON> purchases = getMyTickets(settings);
		if (purchases == null)
			purchases = new ArrayList<EventJSON>();
		EventJSON event = new EventJSON();
		event.setName(eventName);
		// Stored as display text in US form (short month, day, comma, four-digit year);
		// TicketSliderFragment prints it unchanged.
		event.setPurchaseDate(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date()));
		event.setTicketsList(tickets);
		purchases.add(event);
		// commit writes synchronously, so the next getMyTickets already sees the new purchase.
		settings.edit().putString(SETTING_MY_TICKETS, new ObjectMapper().writeValueAsString(purchases)).commit();
		// The new entry is always last: with two purchases stored before, this returns 2.
		return purchases.size() - 1;
	}

	/** Opens the choice of tickets for the show. */
	public static void launchTicketSelectionActivity(Activity activity, Show show) {
		Intent intent = new Intent(activity, TicketSelectionActivity.class);
		// The show travels as JSON text, and TicketSelectionFragment rebuilds it with
		// Show.fromString.
		intent.putExtra(TicketSelectionActivity.INTENT_EXTRA_SHOW_OBJECT, show.getValuesAsString());
		activity.startActivity(intent);
	}

	/**
	 * Opens the payment of the chosen tickets: tiers is a JSON array of
	 * {"tierName","price","quantity"}.
	 */
	public static void launchTicketPurchaseActivity(Activity activity, String eventName, String tiers) {
		Intent intent = new Intent(activity, TicketPurchaseActivity.class);
		intent.putExtra(TicketPurchaseActivity.INTENT_EXTRA_TICKETING_EVENT_NAME, eventName);
		intent.putExtra(TicketPurchaseActivity.INTENT_EXTRA_TICKETING_TICKET_PAIRS, tiers);
		activity.startActivity(intent);
	}

	/** Shows the tickets of one purchase (its index among getMyTickets) as cards. */
	public static void launchTicketSlider(Activity activity, int eventIndex) {
		// The purchases are reloaded from the selected skin's settings only to get the purchase
		// name for the page title; eventIndex must be in range.
		ArrayList<EventJSON> purchases = getMyTickets(SeedPreferences.getSettings(activity,
				SeedPreferences.getSelectedSkin(activity)));
		// CardSliderActivity's extras, named here so this class does not need the screen to compile
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".activities.CardSliderActivity");
		intent.putExtra("com.obvavia.cardslider.type", "TicketingSlider");
		intent.putExtra("com.obvavia.ticketing.indexID", eventIndex);
		intent.putExtra("com.seedlabs.pagetitle", purchases.get(eventIndex).getName());
		activity.startActivity(intent);
	}
}
