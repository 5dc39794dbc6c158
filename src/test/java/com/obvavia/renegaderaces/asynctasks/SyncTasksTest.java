/*
 * Runs each of the app's background sync tasks end to end under Robolectric against a local HTTP
 * server that serves files from a temporary folder and keeps posted user data in memory. setUp
 * starts a new server on a free port for every test and stores its base URL in the skin's
 * CloudDirectory setting, so tasks that read their URL from settings reach the same server as
 * tasks that are given a URL. Each test writes the files a task will fetch and runs the task
 * through run(), which waits for the background result and then drains the main looper. It then
 * checks the outcome through the content provider, the cache folder or the skin settings. The last
 * tests check two things: a 404 or an unreachable server leaves every table and the database
 * version unchanged, and the XML parsers turn bad numbers and absent attributes into 0 and empty
 * text.
 */
package com.obvavia.renegaderaces.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.advertisements.AdHandler;
import com.obvavia.renegaderaces.advertisements.AdType;
import com.obvavia.renegaderaces.advertisements.Advertisement;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.models.Feed;
import com.obvavia.renegaderaces.models.VersionDataset;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.xml.VersionXMLHandler;
import com.obvavia.renegaderaces.xml.WeatherXMLHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

/** The sync tasks of issue 3, each run for real against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTasksTest {

	/**
	 * Skin name used for the settings, for the update file names (renegaderaces-1.xml,
	 * renegaderaces_2.sqlite) and for the bundled skin folder under assets.
	 */
	private static final String SKIN = "renegaderaces";

	/**
	 * JUnit creates a new temporary folder before each test and deletes it afterwards, so the
	 * served files and built databases never carry over between tests.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Context mContext;
	/**
	 * Root folder the server serves; a file written to <mContent>/<path> is fetched as mCloud +
	 * path.
	 */
	private File mContent;
	/**
	 * Base URL of this test's server, always ending in a slash so that paths like "Updates/..."
	 * can be appended directly.
	 */
	private String mCloud;

	/**
	 * Each test gets its own server and content folder. commit() rather than apply() writes the
	 * settings synchronously, so a task started right afterwards already sees CloudDirectory and
	 * Selected_InstanceID 1.
	 */
	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mContent = mTemp.newFolder("content");
		mCloud = startServer(mContent);
		SeedPreferences.getSettings(mContext, SKIN).edit().putString("CloudDirectory", mCloud)
				.putLong("Selected_InstanceID", 1L).commit();
	}

	/**
	 * Binding port 0 makes the system pick a free port. The socket is closed again so that the
	 * server, or nobody in the failure test, can use that port.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * ContentServer sits in the default package, which classes in a named package cannot import,
	 * so it is loaded by name and its static main is invoked reflectively (null receiver). The
	 * cast to Object passes the String[] as main's single argument instead of spreading it as the
	 * varargs of invoke. main returns once the server has started.
	 */
	private static String startServer(File dir) throws Exception {
		String port = String.valueOf(freePort());
		Class.forName("ContentServer").getMethod("main", String[].class).invoke(null,
				(Object) new String[] { port, dir.getPath() });
		return "http://localhost:" + port + "/";
	}

	/**
	 * Creates any missing parent folders first, so a test can write "Feeds/weather/sunny.png" into
	 * an empty content folder.
	 */
	private File write(String path, byte[] data) throws Exception {
		File file = new File(mContent, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	private File write(String path, String text) throws Exception {
		return write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs a task and returns its result. get() blocks until doInBackground finishes, and throws a
	 * TimeoutException after 10 seconds. onPostExecute and any other callbacks are posted to the
	 * main looper, which Robolectric leaves paused, so idleMainLooper() runs them before the test
	 * checks anything.
	 */
	@SafeVarargs
	private static <P, R> R run(AsyncTask<P, ?, R> task, P... params) throws Exception {
		R result = task.execute(params).get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		return result;
	}

	/**
	 * Fills a URI format resource with the package name as the first argument and the given values
	 * after it; for example, uri(R.string.weather_uri, 1) formats with {packageName, 1}.
	 */
	private Uri uri(int format, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = mContext.getPackageName();
		System.arraycopy(args, 0, all, 1, args.length);
		return Uri.parse(String.format(mContext.getString(format), all));
	}

	/**
	 * Collects one column as strings in cursor order. getColumnIndexOrThrow throws
	 * IllegalArgumentException if the provider's cursor lacks that column, so a misnamed column
	 * fails loudly rather than reading -1.
	 */
	private List<String> column(Uri uri, String[] projection, String selection, String column) {
		Cursor c = mContext.getContentResolver().query(uri, projection, selection, null, null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		c.close();
		return values;
	}

	/**
	 * Runs a raw SQL statement by passing it as the selection of a query on the sql URI, which the
	 * provider executes against the current database.
	 */
	private List<String> sql(String query, String column) {
		return column(uri(R.string.sql_uri), null, query, column);
	}

	/**
	 * Menu item names for instance 1. The tests use it to see which database file the provider
	 * currently has open, since every database they build has a different single menu name.
	 */
	private List<String> menu() {
		return column(uri(R.string.menuitems_uri, 1), mContext.getResources().getStringArray(
				R.array.menuitems_projection), null, "Name");
	}

	/**
	 * Builds a small event database and returns its bytes so it can be served as an update or
	 * packed into a skin zip. Its only menu row has InstanceID 0, and the tests still expect it in
	 * the instance 1 menu.
	 */
	private static byte[] database(File file, String menuName) throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE Settings (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE MenuItems (_id INTEGER PRIMARY KEY, InstanceID INTEGER, ParentMenuItemID INTEGER,"
				+ " Type INTEGER, Name TEXT, Custom TEXT, Image TEXT, SortID INTEGER, Active INTEGER)");
		db.execSQL("INSERT INTO MenuItems VALUES (1, 0, 0, 1, ?, '', '', 1, 1)", new Object[] { menuName });
		db.execSQL("INSERT INTO Settings VALUES ('EventName', ?)", new Object[] { menuName });
		// These values differ from what the Job 1 test puts in the skin settings
		// (Selected_InstanceID 2, MyTickets "[{}]"). That difference lets the test see that an
		// update does not overwrite the user's own choices with the downloaded ones.
		db.execSQL("INSERT INTO Settings VALUES ('Selected_InstanceID', '1'), ('MyTickets', '[]')");
		// The database is closed before its file is read, so the returned bytes hold every written
		// row.
		db.close();
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Update notice naming the new version and its database file. The file name matches the
	 * renegaderaces_<version>.sqlite paths the Job 1 test writes under Updates/.
	 */
	private static String update(int version) {
		return "<DatabaseUpdate><Version>" + version + "</Version><File>renegaderaces_" + version
				+ ".sqlite</File></DatabaseUpdate>";
	}

	/**
	 * The number 25261 is what the Job 4 test later expects as the only FeedID in StoryCache. The
	 * failure test calls this with an unreachable base URL too.
	 */
	private Feed ticker(String cloud) {
		return new Feed(25261L, "Ticker Feed", cloud + "Feeds/ticker.xml", Integer.valueOf(2001), false, "");
	}

	// Job 1
	@Test
	public void databaseUpdateIsDownloadedRecordedAndServedOnceAndTestModeReadsTheTestFile() throws Exception {
		// The normal notice offers version 2, and the "-test" notice offers version 3, each with
		// its own database. The test expects the pattern below to expand to renegaderaces-1.xml
		// even after Selected_InstanceID is set to 2.
		write("Updates/renegaderaces-1.xml", update(2));
		write("Updates/renegaderaces_2.sqlite", database(new File(mTemp.getRoot(), "v2.sqlite"), "Version Two"));
		write("Updates/renegaderaces-1-test.xml", update(3));
		write("Updates/renegaderaces_3.sqlite", database(new File(mTemp.getRoot(), "v3.sqlite"), "Test Three"));
		// Before any update, the bundled database's menu is served.
		assertEquals("[Schedule, Racers, Sponsors, More]", menu().toString());
		// Values the user chose locally, which the downloaded database's Settings table must not
		// replace.
		SeedPreferences.getSettings(mContext, SKIN).edit().putLong("Selected_InstanceID", 2)
				.putString("MyTickets", "[{}]").commit();

		assertTrue(run(new DBUpdateAsyncTask(), SKIN, mCloud + "Updates/%1$s-%2$s.xml"));
		assertEquals(2, EventApplication.getDatabaseVersion(mContext));
		assertEquals("[Version Two]", menu().toString());
		assertEquals("Version Two", SeedPreferences.getSettings(mContext, SKIN).getString("EventName", ""));
		// the user's chosen event and tickets stay
		assertEquals(2, SeedPreferences.getSettings(mContext, SKIN).getLong("Selected_InstanceID", 0));
		assertEquals("[{}]", SeedPreferences.getSettings(mContext, SKIN).getString("MyTickets", ""));

		// Running again with the same notice returns false and keeps version 2, because that
		// version is already installed; this is the "served once" part of the test name.
		assertFalse(run(new DBUpdateAsyncTask(), SKIN, mCloud + "Updates/%1$s-%2$s.xml"));
		assertEquals(2, EventApplication.getDatabaseVersion(mContext));

		// Only the pattern differs, so the test-mode notice is read and version 3 with its own
		// menu replaces version 2.
		assertTrue(run(new DBUpdateAsyncTask(), SKIN, mCloud + "Updates/%1$s-%2$s-test.xml"));
		assertEquals(3, EventApplication.getDatabaseVersion(mContext));
		assertEquals("[Test Three]", menu().toString());
	}

	// Job 2
	@Test
	public void assetsUpdatePutsTheBundledSkinAndCachedAssetsInPlace() throws Exception {
		File cache = mContext.getCacheDir();
		// new String[1] passes the varargs as one null parameter; the task needs no URL.
		assertTrue(run(new UpdateAssetsAsyncTask(), new String[1]));
		String[] skin = mContext.getAssets().list("skins/" + SKIN);
		assertTrue(skin.length > 0);
		for (String file : skin)
			assertTrue(file, new File(cache, "skins/" + SKIN + "/" + file).isFile());
		assertTrue(new File(cache, "slideshow/slideshow.html").isFile());
	}

	// Job 3
	@Test
	public void weatherRowsLandInWeatherItemsAndIconsInTheWeatherCache() throws Exception {
		write("Feeds/weather/sunny.png", new byte[] { 1, 2, 3 });
		write("Feeds/weather/rain.png", new byte[] { 4, 5 });
		// Two rows whose imageURL points back at this server, so the task downloads each icon. The
		// icon attribute ("sunny", "rain") becomes the cached file name.
		write("Feeds/weather.xml", "<weather><item id=\"1\" instanceId=\"1\" day=\"0\" location=\"Austin\" imageURL=\""
				+ mCloud + "Feeds/weather/sunny.png\" icon=\"sunny\" tempHigh=\"88 F\" tempLow=\"70 F\" summary=\"Sunny\""
				+ " active=\"1\" /><item id=\"2\" instanceId=\"1\" day=\"1\" location=\"Austin\" imageURL=\"" + mCloud
				+ "Feeds/weather/rain.png\" icon=\"rain\" tempHigh=\"80 F\" tempLow=\"68 F\" summary=\"Showers\""
				+ " active=\"1\" /></weather>");

		assertTrue(run(new UpdateWeatherAsyncTask(), mCloud + "Feeds/weather.xml"));

		String[] projection = mContext.getResources().getStringArray(R.array.weather_projection);
		assertEquals("[Sunny, Showers]", column(uri(R.string.weather_uri, 1), projection, null, "Summary").toString());
		assertEquals("[88 F, 80 F]", column(uri(R.string.weather_uri, 1), projection, null, "TempHigh").toString());
		File weather = new File(mContext.getCacheDir(), "weather");
		// Cached icons are named <icon>_icon.png. Their lengths, 3 and 2, equal the byte arrays
		// served above, which shows the icon bytes were copied unchanged.
		assertEquals(3, new File(weather, "sunny_icon.png").length());
		assertEquals(2, new File(weather, "rain_icon.png").length());
	}

	// Job 4
	@Test
	public void tickerStoriesLandInStoryCacheForFeed25261() throws Exception {
		// The second item has no pubDate, so a story without a date must still be stored; both
		// titles are expected in feed order.
		write("Feeds/ticker.xml", "<rss version=\"2.0\"><channel><title>News</title>"
				+ "<item><title>Gates open</title><link>" + mCloud + "a</link>"
				+ "<pubDate>Sat, 01 May 2027 08:00:00 -0500</pubDate></item>"
				+ "<item><title>Mud pit ready</title><link>" + mCloud + "b</link></item></channel></rss>");
		Feed feed = ticker(mCloud);

		assertTrue(run(new UpdateFeedAsyncTask(), feed));

		assertEquals("[Gates open, Mud pit ready]", column(uri(R.string.ticker_uri, 1),
				mContext.getResources().getStringArray(R.array.ticker_projection), null, "Title").toString());
		// DISTINCT gives one row per feed id, so "[25261]" means every stored story belongs to
		// this feed.
		assertEquals("[25261]", sql("SELECT DISTINCT FeedID FROM StoryCache", "FeedID").toString());
		// The server sends a Last-Modified header with each file, and the Feed object is expected
		// to hold a non-empty value afterwards.
		assertFalse(feed.getLastModified().isEmpty());
	}

	// Job 5
	@Test
	public void adsFillTheAdsTableAndRequestAdHandsOutOneOfTheAskedType() throws Exception {
		write("Ads/images/banner.png", new byte[] { 1 });
		write("Ads/images/full.png", new byte[] { 2 });
		// Ad 1 has instanceId 0 and ad 2 has instanceId 1, and both are expected in the instance 1
		// list. The pattern's second argument yields ads-1.xml, as in Job 1.
		write("Ads/ads-1.xml", "<ads><ad id=\"1\" instanceId=\"0\" type=\"BANNER_BOTTOM\" image=\"images/banner.png\""
				+ " link=\"\" sortId=\"1\" /><ad id=\"2\" instanceId=\"1\" type=\"INTERSTITIAL\" image=\"images/full.png\""
				+ " link=\"\" sortId=\"2\" /></ads>");

		assertTrue(run(new UpdateAdsAsyncTask(), SKIN, mCloud + "Ads/ads-%2$s.xml"));

		// The Image column keeps only the file name, while the image itself is saved under the
		// cache's ads folder.
		assertEquals("[banner.png, full.png]", column(uri(R.string.ads_uri, 1), null, null, "Image").toString());
		assertTrue(new File(mContext.getCacheDir(), "ads/full.png").isFile());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Advertisement> loaded = new ArrayList<Advertisement>();
		// The listener runs on the main looper, so it is only heard while the loop below idles
		// that looper.
		AdHandler.requestAd(activity, SeedPreferences.getSettings(mContext, SKIN), new AdHandler.AdLoadListener() {
			@Override
			public void onAdLoaded(Context context, Advertisement ad) {
				loaded.add(ad);
			}
		}, AdType.INTERSTITIAL);
		// Polls for at most 200 × 25 ms = 5 seconds, draining the main looper each time, and stops
		// as soon as an ad has been delivered.
		for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, loaded.size());
		assertEquals(AdType.INTERSTITIAL, loaded.get(0).getAdType());
		// Only ad 2 is an interstitial, so the request for that type must hand out exactly that
		// ad.
		assertEquals(2, loaded.get(0).getId());
	}

	// Job 6
	@Test
	public void appVersionNoticeReachesTheListenerAsParsedData() throws Exception {
		write("Updates/android-version.xml", "<AppVersion><UpdateVersion>2</UpdateVersion><UpdateUrl>market://x"
				+ "</UpdateUrl><UpdateMessageText>New version</UpdateMessageText></AppVersion>");
		VersionDataset version = parseVersion(appNotice());
		assertEquals(2, version.getUpdateVersion());
		assertEquals("market://x", version.getUpdateUrl());
		assertEquals("New version", version.getUpdateMessageText());
	}

	/** What UpdateAppAsyncTask hands its listener, as MainActivity.checkForAppUpdate runs it. */
	private String appNotice() throws Exception {
		// The sentinel lets a caller tell "listener called with null" (the failure test expects
		// null) from "listener never called", which would return the sentinel.
		final String[] heard = { "not heard" };
		UpdateAppAsyncTask task = new UpdateAppAsyncTask(mContext, SeedPreferences.getSettings(mContext, SKIN));
		task.setOnUpdateAppTaskListener(new UpdateAppAsyncTask.OnUpdateAppTaskListener() {
			@Override
			public void onUpdateAppTaskComplete(String result) {
				heard[0] = result;
			}
		});
		// Settings are given to the task rather than a URL, so it reaches whichever server
		// CloudDirectory names; the failure test changes that setting before each call for this
		// reason.
		run(task);
		return heard[0];
	}

	private static VersionDataset parseVersion(String xml) throws Exception {
		VersionXMLHandler handler = new VersionXMLHandler();
		parse(xml, handler);
		return handler.getParsedData();
	}

	/**
	 * Plain SAX parse of an in-memory string, so the handlers can be tested without any network.
	 */
	private static void parse(String xml, DefaultHandler handler) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	// Job 7
	@Test
	public void postedFavoriteReachesTheServerAndTotalsLandInUserDataTotals() throws Exception {
		ContentValues values = new ContentValues();
		values.put("ParentID", 3);
		values.put("ParentType", DataType.Event.toInt());
		values.put("Favorite", 1);
		values.put("Rating", 4);
		mContext.getContentResolver().insert(uri(R.string.userdata_uri, 3, DataType.Event.toInt()), values);

		// The first task posts the favorite to the server, and the second fetches the per-record
		// totals from mCloud and stores them.
		assertTrue(run(new UpdateUserDataAsyncTask(mContext, 3, DataType.Event)));
		assertTrue(run(new UpdateUserDataTotalsAsyncTask(mContext), mCloud));

		// Expected row: ParentID 3, ParentType 1, one favorite, no votes, average 4.0. Traced
		// through the server: one post with Favorite 1 and Rating 4, and Vote absent, which
		// number() reads as 0; the rating is above 0, so it counts, giving 4 / 1 = 4.0.
		assertEquals("[3|1|1|0|4.0]", sql("SELECT ParentID||'|'||ParentType||'|'||TotalFavorites||'|'||TotalVotes"
				+ "||'|'||AverageRating AS t FROM UserDataTotals", "t").toString());
	}

	// Job 8
	@Test
	public void childSkinZipIsUnpackedIntoItsSkinFolder() throws Exception {
		// The zip holds a child folder with a 3-byte image and the child skin's database. The last
		// test step expects that database to be opened once child is selected.
		byte[] db = database(new File(mTemp.getRoot(), "child.sqlite"), "Child Menu");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("child/header.png"));
		zip.write(new byte[] { 7, 7, 7 });
		zip.putNextEntry(new ZipEntry("child/child.sqlite"));
		zip.write(db);
		zip.close();
		write("Skins/child_android_xhdpi.zip", bytes.toByteArray());

		final List<Integer> progress = new ArrayList<Integer>();
		// The anonymous subclass records every progress value. Because run() idles the main
		// looper, all posted updates have been delivered before the checks.
		assertTrue(run(new DownloadSkinAsyncTask() {
			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.add(values[0]);
			}
		}, mCloud + "Skins/child_android_xhdpi.zip"));

		assertTrue(progress.contains(100));
		// The test expects a final progress value of -1 after the 100 step, so anything listening
		// to progress gets one last value after completion.
		assertEquals(Integer.valueOf(-1), progress.get(progress.size() - 1));
		assertEquals(3, new File(mContext.getCacheDir(), "skins/child/header.png").length());
		SeedPreferences.getGlobalSettings(mContext).edit().putString("Selected_Skin", "child").commit();
		assertEquals("[Child Menu]", menu().toString());
	}

	/**
	 * Folds the row counts of four tables, the favorites in UserData and the database version into
	 * one string, so any change to the seeded rows or the version makes the comparison fail.
	 */
	private String snapshot() {
		return sql("SELECT (SELECT count(*) FROM WeatherItems)||','||(SELECT count(*) FROM StoryCache)||','||"
				+ "(SELECT count(*) FROM Ads)||','||(SELECT count(*) FROM UserDataTotals)||','||"
				+ "(SELECT group_concat(Favorite) FROM UserData) AS s", "s").toString()
				+ EventApplication.getDatabaseVersion(mContext);
	}

	@Test
	public void aServerDownOrAMissingFileEndsEachTaskWithoutChangingTheData() throws Exception {
		// One row per table the tasks write to, seeded through the provider's sql URI update so
		// the test can see that nothing is cleared or replaced.
		String[] seed = { "INSERT INTO WeatherItems (InstanceID, Summary) VALUES (1, 'Old')",
				"INSERT INTO StoryCache (FeedID, Title) VALUES (25261, 'Old')",
				"INSERT INTO Ads (InstanceID, Image) VALUES (0, 'old.png')",
				"INSERT INTO UserDataTotals (ParentID, ParentType, TotalFavorites) VALUES (3, 1, 9)",
				"INSERT INTO UserData (ParentID, ParentType, Favorite) VALUES (3, 1, 1)" };
		for (String statement : seed) {
			ContentValues values = new ContentValues();
			values.put("sql", statement);
			mContext.getContentResolver().update(uri(R.string.sql_uri), values, null, null);
		}
		String before = snapshot();
		// Nothing listens on a port that was just freed, so requests to this base URL fail to
		// connect.
		String down = "http://localhost:" + freePort() + "/";

		// The first pass runs against the live server, which has no files written and so answers
		// 404; the second pass runs against the unreachable one.
		for (String cloud : new String[] { mCloud, down }) {
			assertFalse(run(new DBUpdateAsyncTask(), SKIN, cloud + "Updates/%1$s-%2$s.xml"));
			assertFalse(run(new UpdateWeatherAsyncTask(), cloud + "Feeds/weather.xml"));
			assertFalse(run(new UpdateFeedAsyncTask(), ticker(cloud)));
			assertFalse(run(new UpdateAdsAsyncTask(), SKIN, cloud + "Ads/ads-%2$s.xml"));
			assertFalse(run(new DownloadSkinAsyncTask(), cloud + "Skins/child_android_xhdpi.zip"));
			// Changing CloudDirectory redirects the app-version task, which takes its URL from
			// settings. After the loop this leaves the setting pointing at the unreachable server.
			SeedPreferences.getSettings(mContext, SKIN).edit().putString("CloudDirectory", cloud).commit();
			assertNull(appNotice());
		}
		// the user data requests are no files: only a server that is down (CloudDirectory now) fails them
		assertFalse(run(new UpdateUserDataAsyncTask(mContext, 3, DataType.Event)));
		assertFalse(run(new UpdateUserDataTotalsAsyncTask(mContext), down));

		// Besides the unchanged data, no partial skin folder may be left in the cache after the
		// failed download.
		assertEquals(before, snapshot());
		assertFalse(new File(mContext.getCacheDir(), "skins/child").exists());
	}

	@Test
	public void parsersReadOddNumbersAsZeroAndMissingTextAsEmpty() throws Exception {
		// MainActivity parses the notice without catching number errors: a bad number must not throw
		VersionDataset version = parseVersion("<AppVersion><UpdateVersion>2.1</UpdateVersion></AppVersion>");
		// "2.1" is not a whole number, so the version reads as 0; the other fields, absent from
		// the XML, come back as 0 and null.
		assertEquals(0, version.getUpdateVersion());
		assertEquals(0, version.getMessageVersion());
		assertNull(version.getMessageText());

		// the home screen calls getTempHigh().replace(...) on the first item
		WeatherXMLHandler weather = new WeatherXMLHandler();
		parse("<weather><item id=\"1\" instanceId=\"1\" day=\"0\" active=\"1\" /></weather>", weather);
		assertEquals(1, weather.getParsedData().size());
		// The item has no tempHigh attribute, and the handler must give "" rather than null.
		assertEquals("", weather.getParsedData().get(0).getTempHigh());
	}
}
