/*
 * Walks one purchase through ticket selection and payment. A Show parsed from SHOW is handed to
 * TicketSelectionActivity, quantities are changed with the plus and minus buttons, and the intent
 * that Continue starts builds TicketPurchaseActivity. Payment is tried twice: first with the
 * billing service left to answer not paid, then after BillingService.answerPaid. Saved tickets and
 * the card screen started afterwards are checked only after the paid attempt.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ticketing.EventJSON;
import com.obvavia.renegaderaces.ticketing.TicketPurchaseActivity;
import com.obvavia.renegaderaces.ticketing.TicketSelectionActivity;
import com.obvavia.renegaderaces.ticketing.TicketingUtils;
import com.obvavia.renegaderaces.ticketing.models.Show;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingService;

/** Jobs 21-22: choose tickets of a show, pay for them; only a paid payment records tickets. */
@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest {

	/**
	 * Two tiers priced 25.00 and 40.50, with prices as strings. The selection and purchase screens
	 * both show the dollar total computed from them.
	 */
	static final String SHOW = "{\"showId\":\"101\",\"showName\":\"Summer Final\",\"showDate\":\"Sun, Jun 13 2027\","
			+ "\"tiers\":[{\"tierName\":\"General Admission\",\"price\":\"25.00\"},"
			+ "{\"tierName\":\"Pit Pass\",\"price\":\"40.50\"}]}";

	@Test
	public void chosenTicketsArePaidRecordedAndShown() throws Exception {
		// as TicketingUtils.launchTicketSelectionActivity puts it
		Intent select = new Intent(RuntimeEnvironment.getApplication(),
				TicketSelectionActivity.class).putExtra(TicketSelectionActivity.INTENT_EXTRA_SHOW_OBJECT,
				Show.fromString(SHOW).getValuesAsString());
		TicketSelectionActivity selection = Robolectric.buildActivity(TicketSelectionActivity.class, select).setup()
				.get();
		assertEquals("Summer Final", text(selection.findViewById(R.id.ticket_selection_show_name)));
		Button next = (Button) selection.findViewById(R.id.ticket_selection_continue);
		// Continue starts disabled, while no tier has a quantity.
		assertFalse(next.isEnabled());
		LinearLayout tiers = (LinearLayout) selection.findViewById(R.id.ticket_selection_tiers);
		assertEquals(2, tiers.getChildCount());
		// The first tier gets two taps on plus. The second gets one plus and two minus taps: its
		// quantity stops at 0 instead of going negative, so the total is 2 × 25.00 = $50.00 and
		// Pit Pass adds nothing.
		tiers.getChildAt(0).findViewById(R.id.ticket_tier_plus).performClick();
		tiers.getChildAt(0).findViewById(R.id.ticket_tier_plus).performClick();
		tiers.getChildAt(1).findViewById(R.id.ticket_tier_plus).performClick();
		tiers.getChildAt(1).findViewById(R.id.ticket_tier_minus).performClick();
		tiers.getChildAt(1).findViewById(R.id.ticket_tier_minus).performClick();
		assertEquals("0", text(tiers.getChildAt(1).findViewById(R.id.ticket_tier_quantity)));
		assertEquals("Total: $50.00", text(selection.findViewById(R.id.ticket_selection_total)));
		next.performClick();

		Intent pay = shadowOf(selection).getNextStartedActivity();
		assertEquals(TicketPurchaseActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("Summer Final", pay.getStringExtra(TicketPurchaseActivity.INTENT_EXTRA_TICKETING_EVENT_NAME));
		// Only tiers with a quantity above zero go into the pairs, so the JSON array holds a
		// single entry with quantity 2.
		JSONArray chosen = new JSONArray(pay.getStringExtra(TicketPurchaseActivity.INTENT_EXTRA_TICKETING_TICKET_PAIRS));
		assertEquals(1, chosen.length());
		assertEquals(2, chosen.getJSONObject(0).getInt("quantity"));

		TicketPurchaseActivity purchase = Robolectric.buildActivity(TicketPurchaseActivity.class, pay).setup().get();
		assertEquals("Total: $50.00", text(purchase.findViewById(R.id.ticket_purchase_total)));
		Button payButton = (Button) purchase.findViewById(R.id.ticket_purchase_pay);

		// the billing service answers "not paid" unless told otherwise: nothing is recorded
		payButton.performClick();
		Host.settle();
		assertTrue(text(purchase.findViewById(R.id.ticket_purchase_status)).startsWith("The payment was not completed"));
		assertNull(TicketingUtils.getMyTickets(Host.settings()));
		assertNull(shadowOf(purchase).getNextStartedActivity());
		assertTrue(payButton.isEnabled());

		// From here the billing service reports payment PAY-7 as paid, so the second tap goes
		// through.
		BillingService.answerPaid("PAY-7");
		payButton.performClick();
		Host.settle();
		// Quantity 2 yields two tickets, each carrying the payment id and tier name. The second
		// ticket's id is PAY-7-2, the payment id followed by the ticket's 1-based number.
		EventJSON bought = TicketingUtils.getMyTickets(Host.settings()).get(0);
		assertEquals("Summer Final", bought.getName());
		assertEquals(2, bought.getTicketsList().size());
		assertEquals("PAY-7-2", bought.getTicketsList().get(1).getTicketId());
		assertEquals("General Admission", bought.getTicketsList().get(1).getTierName());
		assertEquals("PAY-7", bought.getTicketsList().get(1).getPaymentId());
		// Once the tickets are saved, the purchase opens the ticketing card slider at index 0 and
		// finishes itself.
		Intent cards = shadowOf(purchase).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.activities.CardSliderActivity", cards.getComponent().getClassName());
		assertEquals("TicketingSlider", cards.getStringExtra("com.obvavia.cardslider.type"));
		assertEquals(0, cards.getIntExtra("com.obvavia.ticketing.indexID", -1));
		assertTrue(purchase.isFinishing());
	}

	/**
	 * Casts whatever view was found to TextView. A view of another type fails the test with
	 * ClassCastException.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}
