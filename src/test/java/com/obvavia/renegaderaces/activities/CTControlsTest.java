/*
 * Exercises the CT containers and the text input on a bare FragmentActivity, after a MainActivity
 * launch has set up the skin they draw from. Heights are read after running the main looper, with
 * idleFor letting the collapse animation finish. The overlay is a dialog fragment checked through
 * its dialog, and the scroll container is fed synthetic motion events. The form test checks the
 * validation messages and the map of keyed values.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.ctcontrols.components.CTComponentTextInput;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerBase;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerCollapse;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerOverlay;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.renegaderaces.enums.CTTextInputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

/**
 * The CT controls that no screen uses yet (collapse, overlay, scroll container, text input),
 * through what they offer to the screens that will.
 */
@RunWith(RobolectricTestRunner.class)
public class CTControlsTest {

	private FragmentActivity host() {
		Host.launch(); // puts the skin in place
		// A plain FragmentActivity gives the controls a host with a fragment manager and nothing
		// else on screen.
		return Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private static TextView text(FragmentActivity host, int height) {
		TextView view = new TextView(host);
		// Full width and a fixed height, so the expected container heights are plain sums, such as
		// 50 + 200 = 250.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return view;
	}

	private static MotionEvent touch(int action, float y) {
		// Down time, event time and x are the same for every event, so only y changes between the
		// events of a gesture.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	@Test
	public void containersCollapseOverlayAndScroll() {
		FragmentActivity host = host();

		// a tap collapses the container to its header, the next one opens it again
		CTContainerBase page = new CTContainerBase(host);
		// The page is passed to the collapse as its container, and the collapse is then also added
		// to the page as a child.
		CTContainerCollapse collapse = new CTContainerCollapse(host, page);
		collapse.addView(text(host, 50));
		collapse.addView(text(host, 200));
		page.addView(collapse);
		host.setContentView(page);
		shadowOf(Looper.getMainLooper()).idle();
		// Both children stacked give 250; after collapsing, only the first child's 50 px remains
		// as the header.
		assertEquals(250, collapse.getHeight());
		collapse.performClick();
		// 500 ms of looper time lets the collapse animation run to its end before the height is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(50, collapse.getHeight());
		collapse.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(250, collapse.getHeight());
		// the same without the animation
		collapse.collapse(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, collapse.getHeight());
		collapse.expand(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(250, collapse.getHeight());

		// a cancellable overlay covers the screen until it is tapped
		CTContainerOverlay overlay = new CTContainerOverlay(host, true);
		TextView message = text(host, 40);
		overlay.addView(message);
		overlay.show(host.getSupportFragmentManager(), "overlay");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlay.getDialog().isShowing());
		assertTrue(message.isShown());
		((View) overlay.getBaseView()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A dismissed dialog fragment no longer holds a dialog, so null here means the overlay has
		// closed.
		assertNull(overlay.getDialog());

		// the scroll container takes a gesture from its children once it moves over 10 px
		CTContainerScrollView scroll = new CTContainerScrollView(host);
		scroll.addView(text(host, 2000));
		// The gesture goes down at y 100. A move to 108 (8 px) stays under the 10 px threshold and
		// is left to the child. A move to 115 (15 px) passes it, and the container takes the
		// gesture.
		assertFalse(scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
		assertFalse(scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 108)));
		assertTrue(scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 115)));
	}

	@Test
	public void anOverlayShownWhenItsScreenIsRecreatedCloses() {
		Host.launch(); // puts the skin in place
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		CTContainerOverlay overlay = new CTContainerOverlay(screen.get(), true);
		overlay.addView(text(screen.get(), 40));
		overlay.show(screen.get().getSupportFragmentManager(), "overlay");
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation restores fragments from saved state, and the overlay is expected not to come
		// back under its tag.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("overlay"));
	}

	@Test
	public void formValidatesItsInputs() {
		FragmentActivity host = host();
		CTContainerBase form = new CTContainerBase(host);
		// The boolean marks the field as required (email yes, card no), and the last argument is
		// the label used in its error message.
		CTComponentTextInput email = new CTComponentTextInput(host, form, true, "Email");
		email.setInputType(CTTextInputType.Email);
		email.setKey("email");
		CTComponentTextInput card = new CTComponentTextInput(host, form, false, "Card");
		card.setInputType(CTTextInputType.CreditCard);
		card.setKey("card");
		form.addView(email);
		form.addView(card);
		host.setContentView(form);

		// card numbers are grouped by four as they are typed
		card.getInput().setText("123456789012");
		// Twelve digits come back as three groups of four joined by hyphens, and validate later
		// reports this grouped form too.
		assertEquals("1234-5678-9012", card.getValue());

		// a wrong address fails the form and marks the field
		email.getInput().setText("racer@");
		// validate gives null when any field fails, not a partial map.
		assertNull(form.validate());
		assertNotNull(email.getInput().getError());

		// a required field left empty fails with its label
		email.getInput().setText("");
		assertNull(form.validate());
		assertEquals("\"Email\" is required.", email.getInput().getError().toString());
		// and one without a label says so plainly
		CTComponentTextInput name = new CTComponentTextInput(host, form, true);
		assertNull(name.validate());
		assertEquals("This field is required.", name.getInput().getError().toString());

		// valid input gives each field's value under its key, and clears the mark
		email.getInput().setText("racer@example.com");
		// The unlabeled required field above was never added to the form, and the test expects it
		// not to block this validation.
		HashMap<String, Object> values = form.validate();
		assertEquals("racer@example.com", values.get("email"));
		assertEquals("1234-5678-9012", values.get("card"));
		assertNull(email.getInput().getError());
	}
}
