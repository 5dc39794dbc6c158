/*
 * Opens the tickets screen the same way its menu item does, with shows and purchases set up
 * beforehand, and checks what each tab shows and which screen its rows start. Shows come from a
 * JSON file written under a temporary folder that Host.serve exposes; the file is read each time
 * the screen opens, so a test can rewrite it and open again. Purchases are stored through
 * TicketingUtils into Host's settings. The helpers work together: collect walks the view tree,
 * list picks a tab's ListView by its place in that walk, and shown decides whether a text is
 * actually visible on screen.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.ticketing.MyTicketsActivity;
import com.obvavia.renegaderaces.ticketing.TicketJSON;
import com.obvavia.renegaderaces.ticketing.TicketSelectionActivity;
import com.obvavia.renegaderaces.ticketing.TicketingUtils;
import com.obvavia.renegaderaces.ticketing.models.Show;
import com.obvavia.renegaderaces.util.ClassUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 18-20: the tickets screen's Buy and My Tickets tabs, and where their rows lead. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

	/**
	 * Folder exposed as the content server; a test that writes no tickets file gets no shows.
	 * JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/** Opens the tickets screen as its menu item does, with the tab given in the item's values. */
	static MyTicketsActivity open(String custom) {
		// Launches home, then calls ClassUtils.launchClass with the Ticketing action, id 9, the
		// title Tickets and the custom JSON, and builds the tickets screen from the intent that
		// started. A null custom gives the Buy tab and {"tabindex":1} gives the My Tickets tab.
		// Settling lets the shows fetch finish before the screen is returned.
		MainActivity home = Host.launch().get();
		ClassUtils.launchClass(home, Host.settings(), home.getSupportFragmentManager(),
				DispatchActions.Ticketing.toInt(), 9, "Tickets", custom);
		MyTicketsActivity tickets = Robolectric.buildActivity(MyTicketsActivity.class, Host.next(home)).setup().get();
		Host.settle();
		return tickets;
	}

	/**
	 * Collects every view of the given type, the root included, in depth-first order with parents
	 * before children; list() relies on this order to tell the two tabs' lists apart.
	 */
	static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view))
			found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/** The view with the text, shown when it and all its parents are visible. */
	static boolean shown(View root, String text) {
		// Only the first TextView whose text matches exactly decides the result. Every view from
		// that match up to the root, but not the root itself, must be VISIBLE, so a hidden tab
		// container makes it false. No match at all is also false.
		List<View> texts = new ArrayList<View>();
		collect(root, TextView.class, texts);
		for (View view : texts) {
			if (!((TextView) view).getText().toString().equals(text))
				continue;
			for (View v = view; v != null && v != root; v = (View) v.getParent()) {
				if (v.getVisibility() != View.VISIBLE)
					return false;
			}
			return true;
		}
		return false;
	}

	static ListView list(MyTicketsActivity tickets, int index) {
		List<View> lists = new ArrayList<View>();
		// Index 0 is the Buy tab's list and index 1 the My Tickets list, by their order in the
		// tree; an index past the lists found throws.
		collect(tickets.findViewById(R.id.ticketing_mytickets_fragment_root), ListView.class, lists);
		return (ListView) lists.get(index);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void buyTabListsTheShowsAndOpensTheChoiceOfTickets() throws Exception {
		// Two shows, each with one tier; the file must be written before open, because the screen
		// fetches it when it opens.
		Host.write(server, "Tickets/renegaderaces.json", "{\"shows\":[{\"showId\":\"1\",\"showName\":\"Saturday\","
				+ "\"showDate\":\"Sat, Jun 12 2027\",\"tiers\":[{\"tierName\":\"GA\",\"price\":\"25.00\"}]},"
				+ "{\"showId\":\"2\",\"showName\":\"Sunday\",\"showDate\":\"Sun, Jun 13 2027\","
				+ "\"tiers\":[{\"tierName\":\"GA\",\"price\":\"30.00\"}]}]}");
		Host.serve(server);
		MyTicketsActivity tickets = open(null);
		assertEquals("Tickets", tickets.getSupportActionBar().getTitle());
		View root = tickets.findViewById(R.id.ticketing_mytickets_fragment_root);
		assertFalse(shown(root, "Loading"));
		ListView shows = list(tickets, 0);
		assertEquals(2, shows.getAdapter().getCount());
		View sunday = shows.getAdapter().getView(1, null, shows);
		assertEquals("Sunday", text(sunday, R.id.buy_tickets_show_name));
		assertEquals("Sun, Jun 13 2027", text(sunday, R.id.buy_tickets_show_date));
		// Position 1 with row id 2 is the Sunday row. The chosen show travels to the selection
		// screen as a string, and Show.fromString reads it back.
		shows.performItemClick(sunday, 1, 2);
		Intent choose = shadowOf(tickets).getNextStartedActivity();
		assertEquals(TicketSelectionActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals("Sunday", Show.fromString(choose.getStringExtra(TicketSelectionActivity.INTENT_EXTRA_SHOW_OBJECT))
				.getShowName());
		// nothing bought yet
		assertTrue(shown(root, "Buy Tickets"));
		assertFalse(shown(root, "You have not purchased any tickets on this device."));
	}

	@Test
	public void withoutShowsTheBuyTabSaysSo() throws Exception {
		// No tickets file is written, so the fetch finds no shows: the Buy tab shows its empty
		// message and its list is empty.
		Host.serve(server);
		MyTicketsActivity tickets = open(null);
		View root = tickets.findViewById(R.id.ticketing_mytickets_fragment_root);
		assertFalse(shown(root, "Loading"));
		assertTrue(shown(root, "No events can be displayed at this time. Please try again later."));
		assertEquals(0, list(tickets, 0).getAdapter().getCount());
	}

	@Test
	public void showsFetchedBeforeTheTabsAreBuiltAreListed() throws Exception {
		Host.write(server, "Tickets/renegaderaces.json", "{\"shows\":[{\"showId\":\"1\",\"showName\":\"Saturday\","
				+ "\"showDate\":\"Sat, Jun 12 2027\",\"tiers\":[{\"tierName\":\"GA\",\"price\":\"25.00\"}]}]}");
		Host.serve(server);
		MainActivity home = Host.launch().get();
		ClassUtils.launchClass(home, Host.settings(), home.getSupportFragmentManager(),
				DispatchActions.Ticketing.toInt(), 9, "Tickets", null);
		// Only create() runs here, so the shows can arrive before start and resume build the tabs;
		// the list must still hold the one show.
		ActivityController<MyTicketsActivity> screen = Robolectric.buildActivity(MyTicketsActivity.class, Host.next(home))
				.create();
		// the fetch may end before the screen starts
		Host.settle();
		MyTicketsActivity tickets = screen.start().postCreate(null).resume().visible().get();
		Host.settle();
		assertFalse(shown(tickets.findViewById(R.id.ticketing_mytickets_fragment_root), "Loading"));
		assertEquals(1, list(tickets, 0).getAdapter().getCount());
	}

	@Test
	public void aShowThatCannotBeOfferedIsLeftOut() throws Exception {
		// Saturday has no tiers and is left out. The list holds only Sunday, at position 0 with id
		// 1, and the empty message stays hidden because one show remains.
		Host.write(server, "Tickets/renegaderaces.json", "{\"shows\":[{\"showId\":\"1\",\"showName\":\"Saturday\","
				+ "\"showDate\":\"Sat, Jun 12 2027\",\"tiers\":[]},"
				+ "{\"showId\":\"2\",\"showName\":\"Sunday\",\"showDate\":\"Sun, Jun 13 2027\","
				+ "\"tiers\":[{\"tierName\":\"GA\",\"price\":\"30.00\"}]}]}");
		Host.serve(server);
		MyTicketsActivity tickets = open(null);
		View root = tickets.findViewById(R.id.ticketing_mytickets_fragment_root);
		assertFalse(shown(root, "Loading"));
		assertFalse(shown(root, "No events can be displayed at this time. Please try again later."));
		ListView shows = list(tickets, 0);
		assertEquals(1, shows.getAdapter().getCount());
		View sunday = shows.getAdapter().getView(0, null, shows);
		assertEquals("Sunday", text(sunday, R.id.buy_tickets_show_name));
		shows.performItemClick(sunday, 0, 1);
		assertEquals("Sunday", Show.fromString(shadowOf(tickets).getNextStartedActivity()
				.getStringExtra(TicketSelectionActivity.INTENT_EXTRA_SHOW_OBJECT)).getShowName());

		// with none that can be offered, the tab says so
		Host.write(server, "Tickets/renegaderaces.json", "{\"shows\":[{\"showId\":\"1\",\"showName\":\"Saturday\","
				+ "\"showDate\":\"Sat, Jun 12 2027\",\"tiers\":[]}]}");
		// A fresh open reads the rewritten file, whose only show has no tiers, so the empty
		// message shows.
		root = open(null).findViewById(R.id.ticketing_mytickets_fragment_root);
		assertFalse(shown(root, "Loading"));
		assertTrue(shown(root, "No events can be displayed at this time. Please try again later."));
	}

	@Test
	public void myTicketsTabListsThePurchasesAndOpensTheirTickets() throws Exception {
		Host.serve(server);
		// Before any purchase, the My Tickets tab shows its empty message.
		MyTicketsActivity empty = open("{\"tabindex\":1}");
		assertTrue(shown(empty.findViewById(R.id.ticketing_mytickets_fragment_root),
				"You have not purchased any tickets on this device."));

		List<TicketJSON> two = new ArrayList<TicketJSON>();
		for (String id : new String[] { "P-1", "P-2" }) {
			TicketJSON ticket = new TicketJSON();
			ticket.setTicketId(id);
			ticket.setTierName("GA");
			ticket.setPaymentId("P");
			two.add(ticket);
		}
		// Two purchases are stored: Saturday with both tickets and Sunday with only the first.
		// They are listed in the order added, so Sunday is row 1, and the count text reads "1
		// Ticket" for one and "2 Tickets" for two.
		TicketingUtils.addPurchase(Host.settings(), "Saturday", two);
		TicketingUtils.addPurchase(Host.settings(), "Sunday", two.subList(0, 1));
		MyTicketsActivity tickets = open("{\"tabindex\":1}");
		View root = tickets.findViewById(R.id.ticketing_mytickets_fragment_root);
		assertFalse(shown(root, "You have not purchased any tickets on this device."));
		ListView mine = list(tickets, 1);
		assertEquals(2, mine.getAdapter().getCount());
		View sunday = mine.getAdapter().getView(1, null, mine);
		assertEquals("Sunday", text(sunday, R.id.list_cell_row1));
		assertTrue(text(sunday, R.id.list_cell_row2).startsWith("Purchased on "));
		assertEquals("1 Ticket", text(sunday, R.id.list_cell_row3));
		assertEquals("2 Tickets", text(mine.getAdapter().getView(0, null, mine), R.id.list_cell_row3));
		// Tapping Sunday opens the card slider with event index 1, matching the tapped row, and
		// with the ticketing slider type.
		mine.performItemClick(sunday, 1, 2);
		Intent cards = shadowOf(tickets).getNextStartedActivity();
		assertEquals(CardSliderActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(1, cards.getIntExtra(CardSliderActivity.INTENT_EXTRA_CARDSLIDER_EVENT_INDEX_ID, -1));
		assertEquals("TicketingSlider", cards.getStringExtra(CardSliderActivity.INTENT_EXTRA_CARDSLIDER_TYPE));
	}
}
