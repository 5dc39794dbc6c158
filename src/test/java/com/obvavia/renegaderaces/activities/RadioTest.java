/*
 * Checks the radio screen against its web page by playing the page's side: each test calls the
 * bridge object registered as "Android", then reads the web view's last loaded URL to see what the
 * screen sent back, such as buttonPress(n) or Respond(). The screen keeps its views, web view and
 * player flags in statics, so newProcess resets them before each test and the tests read them
 * directly. start and open launch the screen as its menu item does. idle runs posted main-thread
 * work after each step. online swaps the active network to reach the offline paths.
 * progressThreads counts the screen's background refresher threads, to show that turning or
 * closing the screen leaves none behind.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.Radio.AboutFeedfmDialog;
import com.obvavia.renegaderaces.Radio.NoSkipDialog;
import com.obvavia.renegaderaces.Radio.RadioSongListCT;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentButton;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentProgress;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Radio menu item: the player screen and its page (assets/Radio.html). The page's script does
 * not run here, so the tests make the page's calls to the screen's bridge as Radio.html does.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Track, artist and album of two songs, in the order getNames takes them and the track, artist
	 * and album views show them.
	 */
	private static final String[] FIRST = { "Starting Grid", "The Pit Crew", "Pole Position" };
	private static final String[] SECOND = { "Redline", "Nitro Sisters", "Full Throttle" };

	@Before
	public void newProcess() {
		// the screen keeps its player in statics, which a new process starts without
		RadioCT.mFirstTimeLoadingUrl = true;
		RadioCT.myWebView = null;
		RadioCT.mFirstTimeTouchingPlay = true;
		RadioCT.mPause = false;
		RadioCT.mSkipalert = true;
		RadioCT.mActive = null;
		// A fresh list, so songs reported in one test never appear in the next.
		RadioCT.mSongList = new ArrayList<String>();
	}

	/** Opens the radio as its menu item does. */
	private static RadioCT open(MainActivity main) {
		return start(main).get();
	}

	private static void idle() {
		// The tests call this after bridge calls and clicks so that work posted to the main thread
		// has landed before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RadioCT.WebAppInterface page() {
		// The bridge object the screen registered on its web view under the name Android; it can
		// only be read once the screen has created its web view.
		return (RadioCT.WebAppInterface) shadowOf(RadioCT.myWebView).getJavascriptInterface("Android");
	}

	private static String sent() {
		// The page URL at first, then javascript: calls such as buttonPress(n) or Respond(); null
		// when nothing was loaded.
		return shadowOf(RadioCT.myWebView).getLastLoadedUrl();
	}

	/** What Radio.html reports after each press: the song, its times, the songs played, the buttons. */
	private static void pageReports(String[] song, double elapsed, double duration, String[] played, boolean playing,
			boolean canSkip) {
		RadioCT.WebAppInterface page = page();
		page.getNames(song[0], song[1], song[2]);
		page.getTimes(elapsed, duration);
		page.getList(played);
		// The three flags are built from playing and canSkip: while playing, the first is false
		// and the second true, and the third is canSkip. SetEnable applies them, and idle lets the
		// views update.
		page.buttonEnable(new boolean[] { !playing, playing, canSkip });
		page.SetEnable();
		idle();
	}

	private static boolean dimmed(View icon) {
		// An icon counts as dimmed when its filter colour is black at alpha 125; this throws if
		// the view is not an ImageView with a PorterDuff filter.
		return ((PorterDuffColorFilter) ((android.widget.ImageView) icon).getColorFilter()).getColor() == Color.argb(125, 0, 0, 0);
	}

	private NetworkInfo mNetwork;

	private void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The real network info is kept the first time, so going back online restores it; offline
		// means a null active network.
		if (mNetwork == null)
			mNetwork = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(connected ? mNetwork : null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search from the given view, itself included; returns the first match or
		// null.
		if (type.isInstance(view))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static SlidingMenu sideMenu(Activity radio) {
		View view = radio.getWindow().getDecorView();
		// Follows the first child from the decor view down to the SlidingMenu; if the chain
		// reaches a plain view first, the cast fails.
		while (!(view instanceof SlidingMenu))
			view = ((ViewGroup) view).getChildAt(0);
		return (SlidingMenu) view;
	}

	@Test
	public void menuItemOpensThePlayerThatPlaysAndPauses() {
		Host.settings().edit().putString("FeedFmToken", "tok").putString("FeedFmSecret", "sec")
				.putString("FeeFmPlacementId", "7").commit();
		RadioCT radio = open(Host.launch().get());
		assertEquals("Radio", radio.getSupportActionBar().getTitle());
		assertEquals("file:///android_asset/Radio.html?token=tok&secret=sec&id=7", sent());
		// Until the page calls loaded(), a progress dialog shows and both buttons stay disabled.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("accessing station...", shadowOf(progress).getMessage());
		assertFalse(RadioCT.mPlayView.isEnabled());
		assertFalse(RadioCT.mSkipView.isEnabled());

		// the station is there: play can be pressed
		page().loaded();
		idle();
		assertFalse(progress.isShowing());
		assertTrue(RadioCT.mPlayView.isEnabled());
		assertFalse(RadioCT.mSkipView.isEnabled());

		// play waits for the page's answer
		RadioCT.mPlayView.performClick();
		idle();
		// Play sends buttonPress(1) and stays disabled until the page reports back.
		assertEquals("javascript:buttonPress(1)", sent());
		assertFalse(RadioCT.mPlayView.isEnabled());
		pageReports(FIRST, 0, 184000, FIRST, true, true);
		assertEquals("Starting Grid", RadioCT.mTrackView.getText().toString());
		assertEquals("The Pit Crew", RadioCT.mArtistView.getText().toString());
		assertEquals("Pole Position", RadioCT.mAlbumView.getText().toString());
		assertEquals("0:00", RadioCT.mElapsedView.getText().toString());
		// Times arrive in milliseconds: 184000 ms is 184 s, shown as 3:04.
		assertEquals("3:04", RadioCT.mDurationView.getText().toString());
		assertTrue(RadioCT.mPlayView.isEnabled());
		assertTrue(RadioCT.mSkipView.isEnabled());
		assertFalse(dimmed(RadioCT.mSkipView));

		// playing, the button pauses
		RadioCT.mPlayView.performClick();
		assertEquals("javascript:buttonPress(2)", sent());
	}

	@Test
	public void pageAndScreenSpeakTheSameCalls() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Radio.html");
		// The \A delimiter makes next() return the whole file as one token.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Set<String> bridge = new HashSet<String>();
		for (Method method : RadioCT.WebAppInterface.class.getMethods())
			if (method.isAnnotationPresent(JavascriptInterface.class))
				bridge.add(method.getName() + "/" + method.getParameterTypes().length);
		Set<String> called = new HashSet<String>();
		// Matches Android.name(args) and allows one nested pair of parentheses inside the
		// arguments.
		Matcher call = Pattern.compile("Android\\.(\\w+)\\(([^()]*(\\([^()]*\\))?[^()]*)\\)").matcher(html);
		while (call.find()) {
			// Array literals collapse to [] so their commas are not counted. For example,
			// Android.getList([a, b]) gives getList/1, and empty arguments count as zero.
			String args = call.group(2).replaceAll("\\[[^\\]]*\\]", "[]").trim();
			called.add(call.group(1) + "/" + (args.isEmpty() ? 0 : args.split(",").length));
		}
		// every call of the page reaches the screen, and the page makes every call the screen offers
		assertEquals(bridge, called);
		// the page answers what the screen sends
		assertTrue(html.contains("function buttonPress(button)"));
		assertTrue(html.contains("function Respond()"));
	}

	@Test
	public void skipIsRefusedOverTheLimit() {
		RadioCT radio = open(Host.launch().get());
		page().loaded();
		RadioCT.mPlayView.performClick();
		pageReports(FIRST, 0, 184000, FIRST, true, true);

		// a skip is sent and the buttons wait for the page
		RadioCT.mSkipView.performClick();
		idle();
		assertEquals("javascript:buttonPress(3)", sent());
		// While the skip is pending, both buttons stay disabled until the next report.
		assertFalse(RadioCT.mSkipView.isEnabled());
		assertFalse(RadioCT.mPlayView.isEnabled());

		// the page has used up its skips: skip stays tappable but dimmed, and a tap explains
		pageReports(SECOND, 0, 201000, new String[] { "Redline", "Nitro Sisters", "Full Throttle", "Starting Grid",
				"The Pit Crew", "Pole Position" }, true, false);
		// With canSkip false, skip stays enabled so a tap can explain the limit, but it is drawn
		// dimmed.
		assertTrue(RadioCT.mSkipView.isEnabled());
		assertTrue(dimmed(RadioCT.mSkipView));
		RadioCT.mPlayView.performClick();
		RadioCT.mSkipView.performClick();
		idle();
		// The pause sent buttonPress(2) and the dimmed skip tap sent nothing after it, so the last
		// URL is still the pause.
		assertEquals("javascript:buttonPress(2)", sent());
		NoSkipDialog notice = (NoSkipDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("Skip limit reached", ((TextView) notice.findViewById(R.id.header_title)).getText().toString());
		// In the dialog body, child 0 holds the message and child 1 holds the button row, whose
		// first child is OK.
		ViewGroup body = notice.getBodyContainer();
		ViewGroup buttonRow = (ViewGroup) body.getChildAt(1);
		CTComponentButton ok = (CTComponentButton) buttonRow.getChildAt(0);
		assertEquals(radio.getString(R.string.no_skip),
				((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());
		ok.performClick();
		assertFalse(notice.isShowing());

		// the page can explain as well
		page().NoSkipLink();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoSkipDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recentlyPlayedListsTheSongsOfThePage() {
		RadioCT radio = open(Host.launch().get());
		page().loaded();
		page().getList(new String[] { "Redline", "Nitro Sisters", "Full Throttle", "Starting Grid", "The Pit Crew",
				"Pole Position" });
		radio.mRecent.performClick();
		Intent intent = shadowOf(radio).getNextStartedActivity();
		RadioSongListCT list = Robolectric.buildActivity(RadioSongListCT.class, intent).setup().get();
		ListView songs = songList(list);
		ListAdapter adapter = songs.getAdapter();
		// Six names make two songs of track, artist and album; position 0 is the header.
		assertEquals(3, adapter.getCount()); // the header and two songs
		View row = adapter.getView(1, null, songs);
		assertEquals("Redline", ((TextView) row.findViewById(R.id.track_info)).getText().toString());
		assertEquals("Nitro Sisters", ((TextView) row.findViewById(R.id.artist_info)).getText().toString());
		assertEquals("Full Throttle", ((TextView) row.findViewById(R.id.album_info)).getText().toString());
		assertEquals("Starting Grid",
				((TextView) adapter.getView(2, null, songs).findViewById(R.id.track_info)).getText().toString());

		// before any song, the list says so
		page().getList(new String[0]);
		radio.mRecent.performClick();
		list = Robolectric.buildActivity(RadioSongListCT.class, shadowOf(radio).getNextStartedActivity()).setup().get();
		songs = songList(list);
		// An empty list gives the header plus one row that shows the no-song text in place of the
		// track.
		assertEquals(2, songs.getAdapter().getCount());
		row = songs.getAdapter().getView(1, null, songs);
		assertEquals(View.VISIBLE, row.findViewById(R.id.no_song_played).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.track_info).getVisibility());
	}

	@Test
	public void aSongListKeepsItsOwnSideMenuWhenAnotherIsClosed() {
		RadioCT radio = open(Host.launch().get());
		Host.settings().edit().putString("MenuType", "2").commit();
		page().loaded();
		radio.mRecent.performClick();
		Intent intent = shadowOf(radio).getNextStartedActivity();
		RadioSongListCT list = Robolectric.buildActivity(RadioSongListCT.class, intent).setup().get();
		// A second screen is built from the same intent and closed. The first screen must still
		// open its own side menu, so closing one screen must not take down another's menu.
		Robolectric.buildActivity(RadioSongListCT.class, intent).setup().pause().stop().destroy();
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(sideMenu(list).isMenuShowing());
	}

	private static ListView songList(RadioSongListCT list) {
		// Returns the first ListView directly under the layout root, or null if there is none.
		ViewGroup root = (ViewGroup) list.findViewById(R.id.radio_list_layout_root);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof ListView)
				return (ListView) root.getChildAt(i);
		return null;
	}

	@Test
	public void offlineTheStationWaitsAndComingBackItAnswers() {
		MainActivity main = Host.launch().get();

		// opened offline, nothing is loaded and the screen says why
		online(false);
		open(main);
		// Offline, no URL is loaded, the track line shows the no-internet text and an alert is
		// showing.
		assertNull(sent());
		assertEquals(main.getString(R.string.no_internet), RadioCT.mTrackView.getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// online again, the next visit loads the station
		online(true);
		open(main);
		assertTrue(sent().startsWith("file:///android_asset/Radio.html?"));
		page().loaded();
		RadioCT.mPlayView.performClick();
		pageReports(FIRST, 3000, 184000, FIRST, true, true);

		// a later visit asks the page to tell its state again instead of reloading it
		open(main);
		assertEquals("javascript:Respond()", sent());

		// the connection drops: the next report pauses the station
		online(false);
		page().getNames(SECOND[0], SECOND[1], SECOND[2]);
		idle();
		// The first report that arrives while offline sends buttonPress(2) to pause, puts the
		// no-internet text on the track line and locks both buttons.
		assertEquals("javascript:buttonPress(2)", sent());
		assertEquals(main.getString(R.string.no_internet), RadioCT.mTrackView.getText().toString());
		assertFalse(RadioCT.mPlayView.isEnabled());
		assertFalse(RadioCT.mSkipView.isEnabled());

		// a skip tap offline does the same
		online(true);
		pageReports(SECOND, 0, 201000, SECOND, true, true);
		online(false);
		RadioCT.mSkipView.performClick();
		idle();
		// A skip tap while offline sends a pause instead of a skip.
		assertEquals("javascript:buttonPress(2)", sent());
		assertFalse(RadioCT.mSkipView.isEnabled());
	}

	@Test
	public void timesShowAsMinutesAndSecondsAndTheLastSecondLocksTheButtons() throws Exception {
		open(Host.launch().get());
		page().loaded();
		RadioCT.mPlayView.performClick();
		// 125000 ms is 125 s, shown as 2:05; 3723000 ms is 3723 s, shown as 62:03, because minutes
		// do not roll over into hours.
		pageReports(FIRST, 125000, 3723000, FIRST, true, true);
		assertEquals("2:05", RadioCT.mElapsedView.getText().toString());
		assertEquals("62:03", RadioCT.mDurationView.getText().toString());

		// the progress bar follows once a second
		page().getTimes(45000, 180000);
		// 45000 of 180000 ms is 25 percent; sleeping just over a second lets the once-a-second
		// refresher run before idle applies its update.
		Thread.sleep(1100);
		idle();
		assertEquals(25, find(RadioCT.mElapsedView.getRootView(), CTComponentProgress.class).getProgress());

		// in a song's last second the buttons wait for the next song
		page().getTimes(179500, 180000);
		idle();
		assertFalse(RadioCT.mPlayView.isEnabled());
		assertFalse(RadioCT.mSkipView.isEnabled());
		pageReports(SECOND, 0, 201000, SECOND, true, true);
		assertTrue(RadioCT.mPlayView.isEnabled());
	}

	/** The radio screen as its menu item opens it, with its controller to turn or close it. */
	private static ActivityController<RadioCT> start(MainActivity main) {
		// Calls ClassUtils.launchClass with the radio item's arguments, builds the screen from the
		// intent that started, and lets its posted start-up work run.
		ClassUtils.launchClass(main, Host.settings(), main.getSupportFragmentManager(), 18, 9L, "Radio", "");
		ActivityController<RadioCT> radio = Robolectric.buildActivity(RadioCT.class, Host.next(main)).setup();
		idle();
		return radio;
	}

	/** The threads refreshing a radio screen's progress bar, once gone ones have had time to end. */
	private static int progressThreads() throws InterruptedException {
		// The pause gives ended threads time to drop out of the list. A thread is counted once if
		// any frame on its stack belongs to a nested class of RadioCT, whose names start with
		// RadioCT$.
		Thread.sleep(200);
		int n = 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(RadioCT.class.getName() + "$")) {
					n++;
					break;
				}
		return n;
	}

	@Test
	public void turningTheScreenWhileTheStationLoadsTakesItsNoticeAlong() {
		ActivityController<RadioCT> radio = start(Host.launch().get());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Turning the screen while the station loads must dismiss the old screen's progress
		// dialog.
		radio.recreate();
		idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void aClosedScreenStopsRefreshingItsProgressBar() throws Exception {
		MainActivity main = Host.launch().get();
		int before = progressThreads();
		ActivityController<RadioCT> radio = start(main);
		// One refresher runs per open screen: a turn replaces it instead of adding another, and
		// destroying the screen ends it.
		assertEquals(before + 1, progressThreads());
		radio.recreate();
		assertEquals(before + 1, progressThreads());
		radio.pause().stop().destroy();
		assertEquals(before, progressThreads());
	}

	@Test
	public void afterATurnTheStationSpeaksToTheNewScreen() {
		ActivityController<RadioCT> radio = start(Host.launch().get());
		page().loaded();
		radio.recreate();
		idle();
		// After a turn, the new screen sends Respond() instead of reloading the page.
		assertEquals("javascript:Respond()", sent());
		// offline, the page's next report is told on the screen shown now
		online(false);
		page().getNames(FIRST[0], FIRST[1], FIRST[2]);
		idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		Context context = notice.getContext();
		// The alert's context is unwrapped down to its Activity to prove the alert belongs to the
		// screen shown after the turn.
		while (!(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		assertSame(radio.get(), context);
	}

	@Test
	public void aboutAndTheSideMenu() {
		MainActivity main = Host.launch().get();
		RadioCT radio = open(main);
		shadowOf(radio).clickMenuItem(R.id.about_feed_fm);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutFeedfmDialog);
		assertTrue(about.isShowing());
		assertEquals("About Feed.fm", ((TextView) about.findViewById(R.id.header_title)).getText().toString());

		// with the side menu (MenuType 2), Home opens it and Back at the task's root too
		Host.settings().edit().putString("MenuType", "2").commit();
		radio = open(main);
		SlidingMenu menu = sideMenu(radio);
		shadowOf(radio).clickMenuItem(android.R.id.home);
		assertTrue(menu.isMenuShowing());
		shadowOf(radio).clickMenuItem(android.R.id.home);
		assertFalse(menu.isMenuShowing());
		// At the task's root, Back opens the side menu and does not finish the screen.
		radio.onBackPressed();
		assertTrue(menu.isMenuShowing());
		assertFalse(radio.isFinishing());

		// without it, Home leaves
		Host.settings().edit().putString("MenuType", "0").commit();
		radio = open(main);
		shadowOf(radio).clickMenuItem(android.R.id.home);
		assertTrue(radio.isFinishing());
	}
}
