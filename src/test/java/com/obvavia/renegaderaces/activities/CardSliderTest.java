/*
 * Launches CardSliderActivity from the intent MainActivity fires, once for a menu item's image
 * list and once for a stored purchase, and inspects the pager's pages. Image pages are checked
 * through the HTML loaded into each page's web view, and the up and down buttons in the toolbar's
 * action view move the pager. Ticket pages are checked by their ticket-id text and by the absence
 * of the My Schedule item.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.adapters.FragmentStatePagerCursorAdapter;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.ticketing.TicketJSON;
import com.obvavia.renegaderaces.ticketing.TicketingUtils;
import com.obvavia.renegaderaces.util.ClassUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The card slider: the images of a menu item, or the tickets of a purchase, one card a page. */
@RunWith(RobolectricTestRunner.class)
public class CardSliderTest {

	private static CardSliderActivity start(Intent intent) {
		// setup runs create, start and resume; settling then lets the pager build its pages before
		// any lookup.
		CardSliderActivity slider = Robolectric.buildActivity(CardSliderActivity.class, intent).setup().get();
		Host.settle();
		return slider;
	}

	private static String loaded(ViewPager pager, int position) {
		// The page at this position must already have a view, so the pager must have created that
		// page. The container's first child is taken as its web view.
		ViewGroup container = (ViewGroup) ((FragmentStatePagerCursorAdapter) pager.getAdapter()).getItem(position)
				.getView().findViewById(R.id.image_fragment_web_container);
		// Reads the data last passed to loadDataWithBaseURL, which is the HTML that references the
		// image path.
		return shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTheImagesThatExistAndStepsThroughThem() {
		MainActivity main = Host.launch().get();
		// a skin file, a drawable of the app, and an image that is nowhere
		ClassUtils.launchClass(main, Host.settings(), main.getSupportFragmentManager(),
				DispatchActions.ImageSlider.toInt(), 9L, "Gallery",
				"{\"images\":[\"back_list.png\",\"icon.png\",\"missing.png\"]}");
		CardSliderActivity slider = start(Host.next(main));
		assertEquals("Gallery", slider.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
		// Three names go in and two pages come out: the image found nowhere gets no card.
		assertEquals(2, pager.getAdapter().getCount());
		// The loaded HTML is also the assertion message, so a failure shows what was loaded.
		assertTrue(loaded(pager, 0), loaded(pager, 0).contains("skins/renegaderaces/back_list.png"));

		// In the action view, the first child is the up button and the second is the down button.
		ViewGroup upDown = (ViewGroup) Toolbar.menu(slider).findItem(R.id.card_slider_menu_layout).getActionView();
		upDown.getChildAt(1).performClick();
		Host.settle();
		assertEquals(1, pager.getCurrentItem());
		// An image that is not in the skin is loaded from the app's drawable resources instead.
		assertTrue(loaded(pager, 1).contains("file:///android_res/drawable/icon.png"));
		// down does nothing on the last card, up goes back
		upDown.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		upDown.getChildAt(0).performClick();
		Host.settle();
		assertEquals(0, pager.getCurrentItem());
		// Image cards keep the My Schedule action, unlike the ticket cards below.
		assertNotNull(Toolbar.menu(slider).findItem(R.id.my_schedule_action_item));
	}

	@Test
	public void showsTheTicketsOfAPurchase() throws Exception {
		MainActivity main = Host.launch().get();
		List<TicketJSON> tickets = new ArrayList<TicketJSON>();
		for (String id : new String[] { "T-1", "T-2" }) {
			TicketJSON ticket = new TicketJSON();
			ticket.setTicketId(id);
			ticket.setTierName("Grandstand");
			ticket.setPaymentId("P-9");
			tickets.add(ticket);
		}
		// An empty purchase is stored first, so the test shows that the slider opens the purchase
		// at the returned index and not simply the first one stored.
		TicketingUtils.addPurchase(Host.settings(), "Mud Run", new ArrayList<TicketJSON>());
		int index = TicketingUtils.addPurchase(Host.settings(), "Summer Final", tickets);
		TicketingUtils.launchTicketSlider(main, index);
		CardSliderActivity slider = start(Host.next(main));
		assertEquals("Summer Final", slider.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Moving to page 1 and settling makes the pager create that ticket's page before its view
		// is read.
		pager.setCurrentItem(1);
		Host.settle();
		TextView id = (TextView) ((FragmentStatePagerCursorAdapter) pager.getAdapter()).getItem(1).getView()
				.findViewById(R.id.ticket_slider_ticket_id);
		// The page shows the id with a "Ticket: " prefix.
		assertEquals("Ticket: T-2", id.getText().toString());
		// tickets have no My Schedule button
		assertNull(Toolbar.menu(slider).findItem(R.id.my_schedule_action_item));
	}
}
