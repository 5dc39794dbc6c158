/*
 * Shows one purchased ticket as a card. newInstance stores the purchase index and ticket position
 * as fragment arguments. onCreateView reloads the purchases from settings, picks that purchase and
 * ticket, and fills each text view through setText in the skin's text color. The indexes are read
 * again at view creation, not kept from newInstance, so they must still fit the stored purchases
 * then.
 */
package com.obvavia.renegaderaces.ticketing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.fragments.BaseFragment;
import com.obvavia.renegaderaces.util.ColorUtils;

import java.util.List;

/**
 * One card of the ticket slider: a purchased ticket (its position among the tickets of one
 * purchase, the purchase's index among TicketingUtils.getMyTickets) with its event, tier, ticket
 * id and payment id.
 */
public class TicketSliderFragment extends BaseFragment {

	private static final String ARG_EVENT_INDEX = "com.obvavia.ticketing.eventIndex";
	private static final String ARG_TICKET_POSITION = "com.obvavia.ticketing.ticketPosition";

	public TicketSliderFragment() {
		setLayoutID(R.layout.ticket_slider_fragment);
	}

	/**
	 * Arguments are kept when the system recreates the fragment, which fields set by a constructor
	 * would not be.
	 */
	public static TicketSliderFragment newInstance(int eventIndex, int ticketPosition) {
		TicketSliderFragment fragment = new TicketSliderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_EVENT_INDEX, eventIndex);
		args.putInt(ARG_TICKET_POSITION, ticketPosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);

		// The purchase list is read afresh each time the card's view is built, through the same
		// settings the skin uses.
		EventJSON event = TicketingUtils.getMyTickets(getSettings()).get(getArguments().getInt(ARG_EVENT_INDEX));
		List<TicketJSON> tickets = event.getTicketsList();
		int position = getArguments().getInt(ARG_TICKET_POSITION);
		TicketJSON ticket = tickets.get(position);

		// The TextColor setting, or its default, is parsed once by ColorUtils and applied to every
		// text on the card.
		int textColor = ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00"));
		setText(root, R.id.ticket_slider_event, event.getName(), textColor);
		// The position is zero-based, so the first of three tickets reads "Ticket 1 of 3".
		setText(root, R.id.ticket_slider_position, "Ticket " + (position + 1) + " of " + tickets.size(), textColor);
		setText(root, R.id.ticket_slider_tier, ticket.getTierName(), textColor);
		setText(root, R.id.ticket_slider_ticket_id, "Ticket: " + ticket.getTicketId(), textColor);
		setText(root, R.id.ticket_slider_payment_id, "Payment: " + ticket.getPaymentId(), textColor);
		setText(root, R.id.ticket_slider_purchase_date, "Purchased on " + event.getPurchaseDate(), textColor);
		return root;
	}

	/**
	 * Sets the text and the color together, so every field on the card matches.
	 */
	private static void setText(View root, int id, String text, int color) {
		TextView view = (TextView) root.findViewById(id);
		view.setText(text);
		view.setTextColor(color);
	}
}
