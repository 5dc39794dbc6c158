/*
 * Exercises the app's content provider through the ContentResolver under Robolectric, mostly
 * against the database that the first query creates in the app's database folder. URIs come from
 * string resources formatted with the package name first and the test's arguments after it, and
 * results are read one column at a time in cursor order. Besides plain queries and writes, the
 * tests cover three things: change notifications, that a query still completes while a batch is
 * blocked, and that the database file opened follows the selected skin and database version. They
 * also check that an unknown path is refused and that settings and flags are read per skin.
 */
package com.obvavia.renegaderaces.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventContentProviderTest {

	private Context mContext;
	private ContentResolver mResolver;
	private String mPkg;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mResolver = mContext.getContentResolver();
		mPkg = mContext.getPackageName();
	}

	/**
	 * Formats a URI resource with the package name as its first argument, followed by the given
	 * values.
	 */
	private Uri uri(int format, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = mPkg;
		System.arraycopy(args, 0, all, 1, args.length);
		return Uri.parse(String.format(mContext.getString(format), all));
	}

	/**
	 * Reads one column of an unfiltered query in cursor order; an absent column throws.
	 */
	private List<String> column(Uri uri, String[] projection, String column) {
		Cursor c = mResolver.query(uri, projection, null, null, null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		c.close();
		return values;
	}

	private String[] array(int id) {
		return mContext.getResources().getStringArray(id);
	}

	@Test
	public void answersEachKindOfQueryOnTheBundledDatabase() {
		// The list for instance 1 names three events, while the count at the end of this test
		// finds four rows in Events, so the list is filtered rather than a plain table dump.
		assertEquals("[Opening Heat, Mud Run, Summer Final]", column(uri(R.string.data_type_list_uri, 1,
				DataType.Event, 0), array(R.array.events_projection), "Name").toString());
		assertEquals("[Jack Daring, Rosa Quick]", column(uri(R.string.data_type_list_for_parent_uri, 1,
				DataType.Item, 0, DataType.Event, 3), array(R.array.items_projection), "Name").toString());
		assertEquals("[Opening Heat]", column(uri(R.string.event_uri, 1), array(R.array.events_projection),
				"Name").toString());
		assertEquals("[Schedule, Racers, Sponsors, More]", column(uri(R.string.menuitems_uri, 2),
				array(R.array.menuitems_projection), "Name").toString());
		assertEquals(2, column(uri(R.string.instances_uri), null, "Name").size());
		assertTrue(column(Uri.parse("content://" + mPkg + "/settings"), null, "key").contains("CloudDirectory"));
		assertEquals("[Saturday, Sunday]", column(uri(R.string.time_intervals_uri, 1), null, "Name").toString());
		assertEquals("[1, 2]", column(uri(R.string.timespan_uri, 1, 0, 1),
				array(R.array.timespan_projection), "_id").toString());
		assertEquals("[3]", column(uri(R.string.timespan_for_parent_uri, 1, 0, 2, DataType.Item, 2),
				array(R.array.timespan_projection), "_id").toString());
		// The sql URI runs the selection as a raw statement; column 0 here is the count aliased n.
		Cursor c = mResolver.query(uri(R.string.sql_uri), null, "SELECT count(*) AS n FROM Events", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(4, c.getInt(0));
		c.close();
	}

	@Test
	public void listsTheTimesOfARecord() {
		// the first query makes the database
		assertEquals(2, column(uri(R.string.instances_uri), null, "Name").size());
		// Rows are added straight into the database file the provider opened, bypassing the
		// provider.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("renegaderaces.sqlite").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO Times VALUES (1, 1812780000, 1812783600)");
		db.execSQL("INSERT INTO Times VALUES (2, 1812790000, 1812793600)");
		// Links record 3 of the Event type to Times row 2 only, so row 1 must not appear in the
		// result below.
		db.execSQL("INSERT INTO TimeAssociations VALUES (1, 3, ?, 2)", new Object[] { DataType.Event.toInt() });
		db.close();
		// Only the start column of the linked Times row is expected.
		assertEquals("[1812790000]", column(Uri.parse("content://" + mPkg + "/times/1/parent/3/type/"
				+ DataType.Event.toInt()), null, "StartDate").toString());
	}

	@Test
	public void writesUserDataNotesStoriesWeatherAndAdsAndNotifies() {
		// The shadow records every notifyChange call, which the end of this test checks.
		ShadowContentResolver shadow = shadowOf(mResolver);
		Uri userData = uri(R.string.userdata_uri, 3, DataType.Event.toInt());
		ContentValues values = new ContentValues();
		values.put("ParentID", 3);
		values.put("ParentType", DataType.Event.toInt());
		values.put("Favorite", 1);
		// Insert, update and delete go through the same per-record URI. The update and the delete
		// must each report exactly one affected row.
		mResolver.insert(userData, values);
		assertEquals("[1]", column(userData, null, "Favorite").toString());
		values.put("Favorite", 0);
		assertEquals(1, mResolver.update(userData, values, null, null));
		assertEquals("[0]", column(userData, null, "Favorite").toString());
		assertEquals(1, mResolver.delete(userData, null, null));
		assertEquals(0, column(userData, null, "Favorite").size());

		Uri note = Uri.parse("content://" + mPkg + "/note/1/parentid/3");
		values = new ContentValues();
		values.put("ParentID", 3);
		values.put("ParentType", 1);
		values.put("Note", "Bring earplugs");
		mResolver.insert(note, values);
		assertEquals("[Bring earplugs]", column(note, null, "Note").toString());

		Uri story = Uri.parse("content://" + mPkg + "/story/0");
		values = new ContentValues();
		values.put("FeedID", 25261);
		values.put("Title", "Gates open");
		// The URI returned by the insert is kept, because the notification is expected on that URI
		// rather than on the story/0 URI.
		Uri inserted = mResolver.insert(story, values);
		assertEquals(1, mResolver.delete(story, "Title = ?", new String[] { "Gates open" }));

		Uri weather = uri(R.string.weather_uri, 1);
		values = new ContentValues();
		values.put("InstanceID", 1);
		values.put("Location", "Austin");
		mResolver.insert(weather, values);
		assertEquals("[Austin]", column(weather, null, "Location").toString());
		// A delete with no selection on the weather URI removes exactly the one row inserted
		// above.
		assertEquals(1, mResolver.delete(weather, null, null));

		Uri ads = Uri.parse("content://" + mPkg + "/ads/1");
		values = new ContentValues();
		values.put("InstanceID", 1);
		values.put("Image", "ad.png");
		mResolver.insert(ads, values);
		assertEquals("[ad.png]", column(ads, null, "Image").toString());

		// Ads are not checked for notification; only user data, the inserted story and weather
		// are.
		List<String> notified = new ArrayList<String>();
		for (ShadowContentResolver.NotifiedUri n : shadow.getNotifiedUris())
			notified.add(n.uri.toString());
		assertTrue(notified.contains(userData.toString()));
		assertTrue(notified.contains(inserted.toString()));
		assertTrue(notified.contains(weather.toString()));
	}

	@Test
	public void aQueryReturnsWhileABatchWaitsForTheProvider() throws Exception {
		// The local provider object is what the holder thread locks and what applyBatch runs on.
		final ContentProvider provider = mResolver.acquireContentProviderClient(mPkg).getLocalContentProvider();
		final Uri weather = uri(R.string.weather_uri, 1);
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(ContentProviderOperation.newInsert(weather).withValue("InstanceID", 1)
				.withValue("Location", "Bastrop").build());
		final Thread batch = new Thread() {
			public void run() {
				try {
					provider.applyBatch(operations);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		final CountDownLatch queried = new CountDownLatch(1);
		// The holder takes the provider's monitor and then starts the batch. It spins until the
		// batch thread is BLOCKED waiting for a monitor, which keeps the batch stuck while the
		// holder runs a query. The latch is released only if that query returns while the batch is
		// still waiting.
		Thread holder = new Thread() {
			public void run() {
				synchronized (provider) {
					batch.start();
					while (batch.getState() != Thread.State.BLOCKED)
						Thread.yield();
					column(weather, null, "Location");
					queried.countDown();
				}
			}
		};
		// Daemon threads cannot keep the test JVM alive if the batch or the query hangs.
		holder.setDaemon(true);
		batch.setDaemon(true);
		holder.start();
		// The holder releases the monitor only after the query, so the batch can then finish. The
		// row it inserted is expected once the batch thread ends.
		assertTrue(queried.await(10, TimeUnit.SECONDS));
		batch.join(10000);
		assertEquals("[Bastrop]", column(weather, null, "Location").toString());
	}

	/**
	 * Minimal database in the app's database folder with one menu row and one setting, enough to
	 * tell which file the provider has open.
	 */
	private void makeDatabase(String name, String menuName, String settingKey, String settingValue) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath(name), null);
		db.execSQL("CREATE TABLE Settings (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE MenuItems (_id INTEGER PRIMARY KEY, InstanceID INTEGER, ParentMenuItemID INTEGER,"
				+ " Type INTEGER, Name TEXT, Custom TEXT, Image TEXT, SortID INTEGER, Active INTEGER)");
		db.execSQL("INSERT INTO MenuItems VALUES (1, 0, 0, 1, ?, '', '', 1, 1)", new Object[] { menuName });
		db.execSQL("INSERT INTO Settings VALUES (?, ?)", new Object[] { settingKey, settingValue });
		db.close();
	}

	@Test
	public void switchingTheSkinOrTheVersionOpensAnotherDatabase() {
		Uri menu = uri(R.string.menuitems_uri, 1);
		String[] projection = array(R.array.menuitems_projection);
		// Before any update the version is -100, and the provider opens renegaderaces.sqlite.
		assertEquals(-100, EventApplication.getDatabaseVersion(mContext));
		assertEquals("[Schedule, Racers, Sponsors, More]", column(menu, projection, "Name").toString());
		assertTrue(mContext.getDatabasePath("renegaderaces.sqlite").exists());

		makeDatabase("renegaderaces_7.sqlite", "Version Seven", "EventName", "Seven");
		// With version 7 set, the provider is expected to switch to renegaderaces_7.sqlite.
		EventApplication.setDatabaseVersion(mContext, 7);
		assertEquals("[Version Seven]", column(menu, projection, "Name").toString());

		makeDatabase("child.sqlite", "Child Menu", "EventName", "Child");
		// Selecting the child skin opens child.sqlite, even though version 7 was set while the
		// bundled skin was selected.
		SeedPreferences.getGlobalSettings(mContext).edit().putString("Selected_Skin", "child").commit();
		assertEquals("[Child Menu]", column(menu, projection, "Name").toString());
	}

	/**
	 * A path that matches none of the provider's URI patterns must throw IllegalArgumentException
	 * rather than return an empty cursor.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void anUnknownUriIsRefused() {
		mResolver.query(Uri.parse("content://" + mPkg + "/nothing/here"), null, null, null, null);
	}

	@Test
	public void eachSkinHasItsOwnSettingsAndFlags() {
		SeedPreferences client = SeedPreferences.getSettings(mContext, "renegaderaces");
		assertEquals("http://localhost:8765/", client.getString("CloudDirectory", ""));
		// hasFlag reads the flags of the selected skin; the bundled database has WeatherEnabled
		// off.
		assertFalse(SeedPreferences.hasFlag(GeneralSettingsFlags.WeatherEnabled));

		// The child database stores WeatherEnabled's value alone as GeneralSettingsFlags, so only
		// that flag is set.
		makeDatabase("child.sqlite", "Child Menu", "GeneralSettingsFlags",
				String.valueOf(GeneralSettingsFlags.WeatherEnabled.getValue()));
		SeedPreferences.getGlobalSettings(mContext).edit().putString("Selected_Skin", "child").commit();
		SeedPreferences child = SeedPreferences.getSettings(mContext, "child");
		// The child skin's own database has no CloudDirectory, so the bundled skin's value does
		// not leak into it.
		assertEquals("", child.getString("CloudDirectory", ""));
		assertTrue(SeedPreferences.hasFlag(GeneralSettingsFlags.WeatherEnabled));
		assertFalse(SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled));
		// The child database has no user data flags setting, so favorites for events read as
		// disabled.
		assertFalse(SeedPreferences.hasFlag(DataType.Event, 0, UserDataFlags.FavoritesEnabled));
	}
}
