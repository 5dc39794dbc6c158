/*
 * Tests the side menu. Each test sets MenuType 2, launches MainActivity, and keeps the intent it
 * starts for the first menu item. openScreen re-targets that intent to MenuScreen, which hosts
 * SlidingMenuFragment with the same extras. Rows are found by the Name column of the list's cursor
 * items and tapped, and results are read from the screen's next started intent, the count of
 * clear-stack broadcasts, and dialog fragments by tag. sql() writes straight into the app
 * database, so rows must be added after start() and before openScreen(). The weather, skin, update
 * and ad tests also serve files from the TemporaryFolder through Host.serve.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.holders.SlidingMenuViewHolder;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The side menu (SlidingMenuFragment). MainActivity with MenuType 2 opens the first side-menu
 * item's screen; the screens that host the menu are not in the build yet, so MenuScreen stands in
 * for them, setting the menu up as DataListActivity.setupSlidingMenu does, from the extras given.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	/**
	 * Package prefix used to build expected class names and content links.
	 */
	private static final String P = "com.obvavia.renegaderaces";

	/**
	 * Fresh per test. Files written under it, such as Feeds, Skins, Updates and Ads, are served
	 * through Host.serve.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/**
	 * Builds a SlidingMenu on a blank content view and puts a SlidingMenuFragment into
	 * R.id.sliding_menu. The fragment gets the current menu id (0 if absent) and the child-app
	 * flag from the launching intent, so the row marked as current follows the intent's
	 * com.seedlabs.current_menu_id.
	 */
	public static class MenuScreen extends BaseFragmentActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new FrameLayout(this));
			SlidingMenu menu = new SlidingMenu(this);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			menu.setMenu(R.layout.sliding_menu_fragment);
			getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu, new SlidingMenuFragment(
					getIntent().getIntExtra("com.seedlabs.current_menu_id", 0),
					getIntent().getBooleanExtra("com.seedlabs.is_child_app", false))).commit();
		}

		@Override
		protected boolean containsActionBar() {
			return true;
		}

		@Override
		protected boolean showMySchedButtonInActionBar() {
			return false;
		}
	}

	/**
	 * The intent MainActivity started for the first menu item. openScreen reuses it, so MenuScreen
	 * gets the same extras, including the current menu id.
	 */
	private Intent mFirst;
	private MenuScreen mScreen;
	/**
	 * The fragment's list. It is replaced on every openScreen call, so row lookups always use the
	 * latest screen.
	 */
	private ListView mList;

	/** Starts the app with MenuType 2; rows can then be added before the screen opens. */
	private void start() {
		// MenuType 2 is written before launch, so MainActivity starts the first side-menu item's
		// screen, which Host.next then returns.
		Host.settings().edit().putInt("MenuType", 2).commit();
		mFirst = Host.next(Host.launch().get());
		// the tests' own rows stand in for the bundled "More" sub-menu
		sql("DELETE FROM MenuItems WHERE _id >= 7");
	}

	/** The first item's screen, with the extras MainActivity gave it, and its side menu. */
	private void openScreen() {
		// setClass changes only the target, so the extras MainActivity added still reach
		// MenuScreen.
		mFirst.setClass(RuntimeEnvironment.getApplication(), MenuScreen.class);
		mScreen = Robolectric.buildActivity(MenuScreen.class, mFirst).setup().get();
		// Lets the menu's loader fill the list before its rows are counted or looked up.
		Host.settle();
		mList = ((SlidingMenuFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.sliding_menu))
				.getListView();
	}

	/**
	 * Opens and closes a connection on each call, binding args to the ? placeholders. Writes land
	 * in the same renegaderaces.sqlite file the app reads.
	 */
	private static void sql(String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("renegaderaces.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	private static void menuItem(int id, int type, String name, String custom) {
		// Parent 0 and Active 1 put the row at the top level of instance 1. SortID equals the id,
		// so added rows sort in id order after the existing ones.
		sql("INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Name, Custom, Image, SortID, Active)"
				+ " VALUES (?, 1, 0, ?, ?, ?, '', ?, 1)", id, type, name, custom, id);
	}

	/** The list position of the row named so (headers count, as in the list). */
	private int position(String name) {
		// Walks every list position and skips items that are not a Cursor. The returned index is
		// therefore the list position itself, as shown by position("More") + 1 ==
		// position("Timeline").
		for (int i = 0; i < mList.getCount(); i++) {
			Object item = mList.getItemAtPosition(i);
			if (item instanceof Cursor && name.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("Name"))))
				return i;
		}
		// A missing row fails the test with its name, rather than returning -1 and tapping the
		// wrong position.
		throw new AssertionError("no row " + name);
	}

	private SlidingMenuViewHolder row(String name) {
		// Builds a fresh row view and returns the SlidingMenuViewHolder kept in its tag.
		return (SlidingMenuViewHolder) mList.getAdapter().getView(position(name), null, mList).getTag();
	}

	private void tap(String name) {
		int p = position(name);
		// Passes the list's own item id for the position, as a real tap would, then settles so any
		// started intent or dialog is in place.
		mList.performItemClick(mList.getAdapter().getView(p, null, mList), p, mList.getItemIdAtPosition(p));
		Host.settle();
	}

	private Intent next() {
		return shadowOf(mScreen).getNextStartedActivity();
	}

	/**
	 * Counts com.package.ACTION_CLEARSTACK broadcasts since the last call, then clears them. Each
	 * call thus reports only what the taps in between sent.
	 */
	private int clearStacks() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.package.ACTION_CLEARSTACK".equals(i.getAction()))
				n++;
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		return n;
	}

	private DialogFragment dialog(String tag) {
		// Returns null when no fragment has that tag. The last test relies on this to show that
		// the opt-in was not offered again.
		return (DialogFragment) mScreen.getSupportFragmentManager().findFragmentByTag(tag);
	}

	// Job: the side menu lists the selected instance's items, marks the current one, opens the tapped one.
	@Test
	public void listsTheMenuMarksTheCurrentItemAndOpensTheTappedOne() {
		start();
		openScreen();
		// start() deleted rows with _id 7 and up, leaving three top-level rows.
		assertEquals(3, mList.getCount());
		// The current row's background is #dd000000. Schedule is the current item because mFirst
		// carries its menu id.
		int selected = Color.parseColor("#dd000000");
		assertEquals(selected, ((ColorDrawable) row("Schedule").itemLayout.getBackground()).getColor());
		assertFalse(selected == ((ColorDrawable) row("Racers").itemLayout.getBackground()).getColor());

		tap("Racers");
		Intent racers = next();
		assertEquals(P + ".activities.DataListActivity", racers.getComponent().getClassName());
		assertEquals(2, racers.getIntExtra("com.seedlabs.list_type", 0));
		// The tapped row's id is passed on as the current menu id, so the next screen's menu marks
		// Racers.
		assertEquals(2, racers.getIntExtra("com.seedlabs.current_menu_id", 0));

		// the row's icon is a button too
		row("Sponsors").image.performClick();
		// The icon click on Sponsors opens its list with list_type 6.
		assertEquals(6, next().getIntExtra("com.seedlabs.list_type", 0));
	}

	@Test
	public void aFirstItemWithoutCustomTextOpensByItsType() throws Exception {
		Host.serve(server);
		Host.settings().edit().putInt("MenuType", 2).commit();
		// With no custom text, the first item is opened by its Type, which gives DataListActivity
		// with list_type 1.
		sql("UPDATE MenuItems SET Custom = NULL WHERE _id = 1");
		Intent first = Host.next(Host.launch().get());
		assertEquals(P + ".activities.DataListActivity", first.getComponent().getClassName());
		assertEquals(1, first.getIntExtra("com.seedlabs.list_type", 0));
	}

	@Test
	public void aTurnedEventInfoListsItsRowsOnce() {
		Host.launch();
		// Id 0 is the top level of event info.
		Intent info = new Intent().putExtra("com.seedlabs.id", 0L).putExtra("com.seedlabs.pagetitle", "Event Info");
		ActivityController<EventInfoActivity> screen = Robolectric.buildActivity(EventInfoActivity.class, info).setup();
		screen.recreate();
		Host.settle();
		// After recreate there is exactly one fragment, so the list fragment was not added a
		// second time.
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
	}

	// Job: the bundled More rows stand right under their header and open from here too; event info
	// opens at the top level, and a row with rows under it opens their page.
	@Test
	public void subMenuRowsFollowTheirHeaderAndEventInfoOpensItsSubPages() {
		Host.settings().edit().putInt("MenuType", 2).commit();
		// start() is skipped here, so the bundled rows with _id 7 and up stay in the menu.
		mFirst = Host.next(Host.launch().get());
		openScreen();
		assertEquals(position("More") + 1, position("Timeline"));
		tap("Event Info");
		Intent info = next();
		// The Event Info row opens the top level, id 0.
		assertEquals(0L, info.getLongExtra("com.seedlabs.id", -1));
		EventInfoActivity top = Robolectric.buildActivity(EventInfoActivity.class, info).setup().get();
		Host.settle();
		ListView rows = ((ListFragment) top.getSupportFragmentManager().getFragments().get(0)).getListView();
		assertEquals(2, rows.getCount());
		// Row 1 starts nothing. Row 0 has rows under it, so it opens a page titled "Getting There"
		// with one row.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getItemIdAtPosition(1));
		assertNull(shadowOf(top).getNextStartedActivity());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
		Intent sub = shadowOf(top).getNextStartedActivity();
		assertEquals("Getting There", sub.getStringExtra("com.seedlabs.pagetitle"));
		EventInfoActivity page = Robolectric.buildActivity(EventInfoActivity.class, sub).setup().get();
		Host.settle();
		rows = ((ListFragment) page.getSupportFragmentManager().getFragments().get(0)).getListView();
		assertEquals(1, rows.getCount());
		assertEquals("Shuttle Stops", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.event_info_name)).getText().toString());
	}

	// Job: each row type does its own thing; top-level screens clear the back stack first.
	@Test
	public void headerChangeInstanceListAndFeedGroupRowsDispatchByType() {
		start();
		// A type 12 row is drawn as a header: the header layout is shown, the item layout is
		// hidden, and the name is upper-cased to "MORE". Tapping it starts nothing.
		menuItem(10, 12, "More", "");
		menuItem(11, 13, "Change", "content://" + P + "/instances");
		menuItem(12, 14, "Notes", "{\"type\":14,\"datatype\":7,\"index\":2}");
		menuItem(13, 20, "News", "{\"feedgroupid\":1}");
		menuItem(14, 20, "Channels", "{\"feedgroupid\":2}");
		// Group 1 has FilterType 0 and group 2 has FilterType 1. Group 2's only feed belongs to
		// instance 1, which is the single-feed case the comment below describes.
		sql("INSERT INTO FeedinatorGroups (_id, Name, FilterType) VALUES (1, 'News', 0), (2, 'Channels', 1)");
		sql("INSERT INTO FeedinatorFeeds (_id, FeedinatorGroupId, InstanceID, Name, Url) VALUES"
				+ " (1, 1, 0, 'A', ''), (2, 2, 1, 'B', '')");
		openScreen();
		// Drops the broadcasts sent while opening, so the counts below belong to the taps alone.
		clearStacks();

		SlidingMenuViewHolder header = row("More");
		assertEquals(View.VISIBLE, header.headerLayout.getVisibility());
		assertEquals(View.GONE, header.itemLayout.getVisibility());
		assertEquals("MORE", header.headerName.getText().toString());
		tap("More");
		assertNull(next());

		// The Change row's label gets the current instance's name appended.
		assertEquals("Change Summer Races 2027", row("Change").name.getText().toString());
		tap("Change");
		assertEquals(P + ".activities.InstanceSelectorActivity", next().getComponent().getClassName());
		assertEquals(0, clearStacks());

		// The JSON custom text sets datatype 7 and index 2, which become list_type 7 and
		// generic_list_number 2. It also sends one clear-stack broadcast.
		tap("Notes");
		Intent notes = next();
		assertEquals(7, notes.getIntExtra("com.seedlabs.list_type", 0));
		assertEquals(2, notes.getIntExtra("com.seedlabs.generic_list_number", 0));
		assertEquals(1, clearStacks());

		// a Standard group clears the stack; a List group with a single feed does not
		tap("News");
		// The group id arrives as a String extra, "1", not an int.
		assertEquals("1", next().getStringExtra("com.seedlabs.group_id"));
		assertEquals(1, clearStacks());
		tap("Channels");
		assertEquals("2", next().getStringExtra("com.seedlabs.group_id"));
		assertEquals(0, clearStacks());
	}

	// Job: the weather header shows today's weather; the header and a weather row open the dialog.
	@Test
	public void weatherHeaderShowsTheDayAndOpensTheWeatherDialog() throws Exception {
		// A day 0 weather item for instance 1. Its tempHigh "88 F" and tempLow "70 F" are shown
		// together as "88/70 F".
		Host.write(server, "Feeds/weather.xml", "<weather><item id=\"1\" instanceId=\"1\" day=\"0\""
				+ " location=\"Austin, TX\" icon=\"sunny\" tempHigh=\"88 F\" tempLow=\"70 F\" summary=\"Sunny\""
				+ " detail=\"Sunny and hot.\" active=\"1\" /></weather>");
		start();
		Host.serve(server);
		// With WeatherEnabled set, the first list position's view holds the weather header as its
		// child 0.
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.WeatherEnabled.getValue()).commit();
		menuItem(10, 111, "Weather", "");
		openScreen();

		ViewGroup weather = (ViewGroup) ((ViewGroup) mList.getAdapter().getView(0, null, mList)).getChildAt(0);
		assertEquals(View.VISIBLE, weather.getVisibility());
		ViewGroup labels = (ViewGroup) weather.getChildAt(1);
		assertEquals("88/70 F", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("Austin, TX", ((TextView) labels.getChildAt(1)).getText().toString());
		weather.performClick();
		Host.settle();
		assertTrue(dialog("weather_fragment").getDialog().isShowing());
		// The dialog is dismissed and settled first, so the row tap below has to show it again on
		// its own.
		dialog("weather_fragment").dismiss();
		Host.settle();

		// with the header above them, rows still open their own item
		tap("Weather");
		assertTrue(dialog("weather_fragment").getDialog().isShowing());
		tap("Racers");
		assertEquals(2, next().getIntExtra("com.seedlabs.list_type", 0));
	}

	// Job: when the weather rows are let go, the menu keeps its rows.
	@Test
	public void resettingTheWeatherKeepsTheMenuRows() {
		start();
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.WeatherEnabled.getValue()).commit();
		menuItem(10, 111, "Weather", "");
		openScreen();
		((SlidingMenuFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.sliding_menu))
				.getLoaderManager().destroyLoader(1);
		tap("Racers");
		assertEquals(2, next().getIntExtra("com.seedlabs.list_type", 0));
	}

	// Job: a child app row downloads the child's skin, then opens it; a failed download says so.
	@Test
	public void childAppRowDownloadsTheSkinThenOpensTheChild() throws Exception {
		start();
		Host.serve(server);
		menuItem(10, 110, "Kids Races", "child");
		openScreen();

		// The server has no skin archive yet, so the download fails. An error dialog tagged
		// "dialog" appears and nothing is started.
		tap("Kids Races");
		AlertDialog error = (AlertDialog) dialog("dialog").getDialog();
		assertTrue(shadowOf(error).getMessage().toString().startsWith("An error occured"));
		assertNull(next());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();

		// Builds a child database whose Settings table holds EventName. It is zipped with one
		// image under child/, the layout the app unpacks into skins/child in its cache.
		File db = new File(server.getRoot(), "child.sqlite");
		SQLiteDatabase child = SQLiteDatabase.openOrCreateDatabase(db, null);
		child.execSQL("CREATE TABLE Settings (key TEXT PRIMARY KEY, value TEXT)");
		child.execSQL("INSERT INTO Settings VALUES ('EventName', ?)", new Object[] { "Kids Races" });
		child.close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("child/back_slideout.png"));
		zip.write(new byte[] { 7 });
		zip.putNextEntry(new ZipEntry("child/child.sqlite"));
		zip.write(Files.readAllBytes(db.toPath()));
		zip.close();
		// the host's screen is medium density
		File archive = new File(server.getRoot(), "Skins/child_android_mdpi.zip");
		archive.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(archive);
		out.write(bytes.toByteArray());
		out.close();

		// With the archive in place, the tap downloads and unpacks the skin, selects "child", and
		// opens SubMainActivity. The child's settings then read EventName from the bundled
		// database.
		tap("Kids Races");
		assertEquals(P + ".activities.SubMainActivity", next().getComponent().getClassName());
		assertEquals("child", SeedPreferences.getSelectedSkin(mScreen));
		assertEquals("Kids Races", SeedPreferences.getSettings(mScreen, "child").getString("EventName", ""));
		assertTrue(new File(mScreen.getCacheDir(), "skins/child/back_slideout.png").exists());
	}

	// Job: while the menu is shown, the database update (the test file in test mode) and the ads are fetched.
	@Test
	public void resumingFetchesTheTestModeDatabaseUpdateAndTheAds() throws Exception {
		start();
		Host.serve(server);
		SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(new File(server.getRoot(), "v3.sqlite"), null);
		v3.execSQL("CREATE TABLE Settings (key TEXT PRIMARY KEY, value TEXT)");
		v3.close();
		// The normal update names version 2 and the test file names version 3. With test_mode on,
		// the menu fetches the test file, so the database ends at version 3, copied from
		// v3.sqlite.
		Host.write(server, "Updates/renegaderaces-1.xml", "<DatabaseUpdate><Version>2</Version>"
				+ "<File>renegaderaces_2.sqlite</File></DatabaseUpdate>");
		Host.write(server, "Updates/renegaderaces-1-test.xml", "<DatabaseUpdate><Version>3</Version>"
				+ "<File>renegaderaces_3.sqlite</File></DatabaseUpdate>");
		Files.copy(new File(server.getRoot(), "v3.sqlite").toPath(), new File(server.getRoot(),
				"Updates/renegaderaces_3.sqlite").toPath());
		Host.write(server, "Ads/ads-1-test.xml", "<ads><ad id=\"1\" instanceId=\"0\" type=\"BANNER_BOTTOM\""
				+ " image=\"banner1.png\" link=\"\" sortId=\"1\" /></ads>");
		Host.write(server, "Ads/banner1.png", "png");
		// test_mode lives in the default shared preferences, not in Host.settings.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("test_mode", true).commit();
		// Ads on list pages make the menu fetch ads-1-test.xml in test mode and cache banner1.png
		// under ads/.
		Host.settings().edit().putInt("AdsEnabledFor", AdDisplayFlags.ListPages.getValue()).commit();
		openScreen();

		assertEquals(3, EventApplication.getDatabaseVersion(mScreen));
		assertTrue(new File(mScreen.getCacheDir(), "ads/banner1.png").exists());
	}

	// Job: with push keys set the menu asks once; accepting shows the topics.
	@Test
	public void pushOptInIsOfferedOnceAndAcceptingShowsTheTopics() {
		start();
		// Push keys set with PushStatus 0 make the menu offer the opt-in dialog when it opens.
		Host.settings().edit().putString("UrbanAirshipKey", "key").putString("UrbanAirshipSecret", "secret")
				.putInt("PushStatus", 0).commit();
		openScreen();
		((AlertDialog) dialog("dialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		AlertDialog topics = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2, topics.getListView().getAdapter().getCount());
		assertEquals(1, Host.settings().getInt("PushStatus", 0));
		assertEquals(1, Host.settings().getInt("PushTopicsActivated", 0));

		// Now that PushStatus is 1, opening the screen again adds no "dialog" fragment.
		openScreen();
		assertNull(dialog("dialog"));
	}
}
