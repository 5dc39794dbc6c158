/*
 * Drives the detail screen end to end under Robolectric. Each test routes a link from the home
 * screen with URIRouter, builds DataDetailActivity from the resulting intent, and reads the
 * pager's current page through its DataDetailFragment. Preferences committed before open() decide
 * which features the screen offers, such as paging, item info, favorites, reminders and notes.
 * Helpers read visible text, the user data Favorite column and the served totals file, so
 * assertions check both what the screen shows and what was stored or sent.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.dispatch.URIBuilder;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DetailSettingsFlags;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.fragments.DataDetailFragment;
import com.obvavia.renegaderaces.views.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail screen, opened as the app's lists and links open it, on the bundled records. */
@RunWith(RobolectricTestRunner.class)
public class DataDetailTest {

	/**
	 * Package prefix shared by content links, extra names, component class names and content URIs.
	 */
	private static final String P = "com.obvavia.renegaderaces";

	/** Opens the link from the home screen and starts the detail screen it asks for. */
	static DataDetailActivity open(String link) {
		// The router needs a live activity, its settings and its fragment manager to resolve a
		// link, so the home screen is launched first. The routed intent is taken back with
		// Host.next rather than followed. Host.settle runs after setup so queued loading and pager
		// work finish before any view is read.
		MainActivity main = Host.launch().get();
		URIRouter.launchClassByUri(main, main, Host.settings(), main.getSupportFragmentManager(), "Page", link);
		Intent intent = Host.next(main);
		DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		Host.settle();
		return detail;
	}

	/**
	 * Casts the pager's adapter to the cursor-backed state pager adapter to reach the fragment of
	 * the current item. Call it again after every page change, because the current fragment
	 * changes when the pager moves.
	 */
	static DataDetailFragment page(DataDetailActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		return (DataDetailFragment) ((com.obvavia.renegaderaces.adapters.DataDetailStatePagerCursorAdapter) pager
				.getAdapter()).getCurrentItem();
	}

	/**
	 * A view that is not VISIBLE gives null, so assertNull checks that a field is hidden. An empty
	 * field that is still visible gives an empty string instead.
	 */
	static String text(DataDetailFragment page, int id) {
		TextView view = (TextView) page.getView().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void showsTheRecordOfAListAndPagesThroughItsSetInOrder() {
		// a list of events in the order 3, 1, 2, opened on event 1
		DataDetailActivity activity = open(URIBuilder.buildDataDetailUri(P, 1, DataType.Event, 0, new int[] { 3, 1, 2 }));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The adapter holds the whole paging set, so the count is 3. The current item is 1 because
		// event 1 sits at index 1 of {3, 1, 2}.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Schedule", activity.getSupportActionBar().getTitle());
		DataDetailFragment page = page(activity);
		assertEquals("Opening Heat", text(page, R.id.detail_name));
		assertEquals("Main Track", text(page, R.id.detail_location));
		assertEquals("The first heat of the summer races.", text(page, R.id.detail_description));
		// 1812808800 is Saturday June 12 2027, 9:00 AM in Chicago; it ends at 10:30 AM
		assertEquals("Saturday, June 12, 9:00 AM - 10:30 AM", text(page, R.id.detail_time));

		// Index 0 holds event 3, the first id of the set. After settling, the page has to be
		// fetched again because it is a different fragment.
		pager.setCurrentItem(0);
		Host.settle();
		assertEquals("Summer Final", text(page(activity), R.id.detail_name));

		// the My Schedule button of the bar opens the favorites list
		activity.findViewById(R.id.my_schedule_action_item).performClick();
		// The shadow records started activities instead of running them, so the captured intent
		// can be checked for the list screen and the My Schedule extra.
		Intent mySchedule = shadowOf(activity).getNextStartedActivity();
		assertEquals(P + ".activities.DataListActivity", mySchedule.getComponent().getClassName());
		assertTrue(mySchedule.getBooleanExtra("com.seedlabs.show_myschedule", false));
	}

	@Test
	public void withoutExtrasItSaysSoAndClosesWithoutACrash() {
		Host.launch();
		// Built with no extras, the screen has no record to show. Setup must raise the crash
		// toast, and the full pause, stop and destroy sequence must then complete without
		// throwing.
		ActivityController<DataDetailActivity> detail = Robolectric.buildActivity(DataDetailActivity.class).setup();
		assertEquals(detail.get().getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
		detail.pause().stop().destroy();
	}

	@Test
	public void aLinkToOneRecordShowsItAloneWithItsImage() {
		// A plain content link names one sponsor and carries no paging set, so the adapter holds a
		// single page.
		DataDetailActivity activity = open("content://" + P + "/sponsor/1");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		DataDetailFragment page = page(activity);
		assertEquals("Acme Tires", text(page, R.id.detail_name));
		// Sponsors have no time, so the time field is hidden and reads as null.
		assertNull(text(page, R.id.detail_time));
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.detail_image).getVisibility());
		// sponsors share but have no favorites or notes
		assertNull(Toolbar.menu(activity).findItem(R.id.detail_actionbar_bookmarks));
		assertNull(Toolbar.menu(activity).findItem(R.id.detail_actionbar_notes));
		assertNotNull(Toolbar.menu(activity).findItem(R.id.detail_actionbar_share));
	}

	@Test
	public void aSetIsPagedOnlyWhenItsTypeNavigates() {
		// The only flag turned on for items is notes. Nothing lets items page, so the two-id set
		// collapses to record 2 alone.
		Host.settings().edit().putInt("ItemDetailSettingsFlags", DetailSettingsFlags.UseNotes.getValue()).commit();
		DataDetailActivity activity = open(URIBuilder.buildDataDetailUri(P, 2, DataType.Item, 0, new int[] { 1, 2 }));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("Rosa Quick", text(page(activity), R.id.detail_name));
	}

	@Test
	public void anEventWithItemInfoShowsItsRacerAtItsTimeAndPlace() {
		// With UseItemInfo, event 2's page takes its name and description from the racer, while
		// location and time remain the event's own.
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.UseItemInfo.getValue()).commit();
		DataDetailFragment page = page(open("content://" + P + "/event/2"));
		assertEquals("Rosa Quick", text(page, R.id.detail_name));
		assertEquals("Mud pit specialist.", text(page, R.id.detail_description));
		assertEquals("Mud Pit", text(page, R.id.detail_location));
		assertEquals("Saturday, June 12, 10:30 AM - 1:00 PM", text(page, R.id.detail_time));
	}

	@Rule
	public TemporaryFolder mContent = new TemporaryFolder();

	@Test
	public void theFavoriteToggleKeepsTheChoiceSendsItAndOffersAReminder() throws Exception {
		Host.serve(mContent);
		// Favorites and favorite totals are both enabled by ORing their two flag values into one
		// int. Reminders are enabled through the option flags.
		Host.settings().edit()
				.putInt("EventUserDataFlags", UserDataFlags.FavoritesEnabled.getValue() | UserDataFlags.TotalFavoritesEnabled.getValue())
				.putInt("EventOptionSettingsFlags", OptionSettingsFlags.RemindersEnabled.getValue()).commit();
		DataDetailActivity activity = open("content://" + P + "/event/1");
		assertFalse(page(activity).getDetailObject().isFavorited);

		// The first tap turns the favorite on. The toolbar holder, the page's detail object, the
		// stored row and the served total must all agree on 1, and a reminder dialog appears under
		// the tag dialog. That dialog is dismissed before the second tap.
		Toolbar.tap(activity, R.id.detail_actionbar_bookmarks);
		assertTrue(activity.mToolBarHolder.isFavorited);
		assertEquals(Integer.valueOf(1), activity.mToolBarHolder.totalFavorites);
		assertTrue(page(activity).getDetailObject().isFavorited);
		assertEquals("1", favorite(activity, 1));
		// Only the leading fields of the posted totals record are matched, so fields that come
		// after them cannot affect the check.
		assertTrue(totals().contains("{\"ParentID\":1,\"ParentType\":1,\"TotalFavorites\":1,"));
		DialogFragment reminder = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(reminder.getDialog().isShowing());
		reminder.dismiss();

		// The second tap reverses everything: the flag clears, and both the stored value and the
		// total fall to 0.
		Toolbar.tap(activity, R.id.detail_actionbar_bookmarks);
		assertFalse(activity.mToolBarHolder.isFavorited);
		assertEquals(Integer.valueOf(0), activity.mToolBarHolder.totalFavorites);
		assertEquals("0", favorite(activity, 1));
		assertTrue(totals().contains("{\"ParentID\":1,\"ParentType\":1,\"TotalFavorites\":0,"));
	}

	/**
	 * Reads the Favorite column of an event's user data row (parent type 1). It gives null when no
	 * row exists, and the cursor is always closed.
	 */
	private static String favorite(DataDetailActivity activity, long eventId) {
		Cursor c = activity.getContentResolver().query(
				Uri.parse("content://" + P + "/userdata/parent/" + eventId + "/type/1"), new String[] { "Favorite" }, null,
				null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The URL is the CloudDirectory preference followed by the totals path, so Host.serve must
	 * have run before this is called.
	 */
	private static String totals() throws Exception {
		return FileUtils.readStream(FileUtils.openUrl(Host.settings().getString("CloudDirectory", "")
				+ "UserDataTotals?event=renegaderaces").getInputStream());
	}

	@Test
	public void sharesTheRecordThroughTheShareScreen() {
		DataDetailActivity activity = open("content://" + P + "/event/2");
		// The share action starts the share screen with the record's name as its message.
		Toolbar.tap(activity, R.id.detail_actionbar_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Mud Run", share.getStringExtra("com.seedlabs.message"));

		// Building the share screen from the captured intent shows that it wraps an ACTION_SEND
		// carrying the same text in a chooser, then finishes straight away.
		SocialShareActivity screen = Robolectric.buildActivity(SocialShareActivity.class, share).setup().get();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Mud Run", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void keepsTheUsersNoteAndSharesIt() {
		// Item 2 starts with no note, so the notes dialog opens empty.
		DataDetailActivity activity = open("content://" + P + "/item/2");
		Toolbar.tap(activity, R.id.detail_actionbar_notes);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.notes_dialog_text);
		assertEquals("", text.getText().toString());
		text.setText("Fast in the mud");
		// Saving closes the dialog and shows the note on the page. The note query for this record
		// must then find exactly one row.
		dialog.findViewById(R.id.notes_dialog_save).performClick();
		Host.settle();
		assertFalse(dialog.isShowing());
		assertEquals("Fast in the mud", text(page(activity), R.id.detail_notes));
		Cursor c = activity.getContentResolver().query(Uri.parse("content://" + P + "/note/2/parentid/2"), null,
				null, null, null);
		assertEquals(1, c.getCount());
		c.close();

		// the note is there the next time, and is shared with the record's name
		Toolbar.tap(activity, R.id.detail_actionbar_notes);
		dialog = ShadowDialog.getLatestDialog();
		text = (EditText) dialog.findViewById(R.id.notes_dialog_text);
		assertEquals("Fast in the mud", text.getText().toString());
		text.setText("Fast in the mud, twice");
		dialog.findViewById(R.id.notes_dialog_save).performClick();
		// The third opening of the dialog shares instead of saving. The message joins the record
		// name and the note with a spaced hyphen.
		Toolbar.tap(activity, R.id.detail_actionbar_notes);
		ShadowDialog.getLatestDialog().findViewById(R.id.notes_dialog_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("Rosa Quick - Fast in the mud, twice", share.getStringExtra("com.seedlabs.message"));
		// There is still one row after the second save, now holding the new text. This shows that
		// saving an existing note updates it rather than adding a second one.
		c = activity.getContentResolver().query(Uri.parse("content://" + P + "/note/2/parentid/2"),
				new String[] { "Note" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Fast in the mud, twice", c.getString(0));
		c.close();
	}
}
