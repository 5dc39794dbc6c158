/*
 * Opens stories the way a story link is opened: URIRouter.launchClassByUri is called from a
 * launched MainActivity, and the intent it started is used to build StoryDetailActivity. The first
 * test checks title and body, toggles reader mode and shows the choice outlives the activity, then
 * checks share and the bar's My Schedule button. The second inserts a story with a link through
 * the content resolver and checks the website and share actions.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.dispatch.URIRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A story, opened as URIRouter opens a story link, with its reader mode, website and share. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailTest {

	private static final String P = "com.obvavia.renegaderaces";

	/**
	 * Each call launches a fresh MainActivity and returns the intent the router started from it.
	 * The story screen is therefore built from exactly what the app would send for that link.
	 */
	private static Intent link(String link) {
		MainActivity main = Host.launch().get();
		URIRouter.launchClassByUri(main, main, Host.settings(), main.getSupportFragmentManager(), "News", link);
		return Host.next(main);
	}

	/**
	 * setup runs create through resume. Host.settle follows so the assertions read the views only
	 * after the screen has settled.
	 */
	private static ActivityController<StoryDetailActivity> start(Intent intent) {
		ActivityController<StoryDetailActivity> controller = Robolectric.buildActivity(StoryDetailActivity.class, intent)
				.setup();
		Host.settle();
		return controller;
	}

	@Test
	public void showsTheStoryAndKeepsReaderModeForTheNextOne() {
		Intent intent = link("content://" + P + "/story/1");
		ActivityController<StoryDetailActivity> controller = start(intent);
		StoryDetailActivity story = controller.get();
		assertEquals("Welcome to Renegade Races",
				((TextView) story.findViewById(R.id.story_detail_title)).getText().toString());
		WebView text = (WebView) story.findViewById(R.id.story_detail_text);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Gates open at 8 AM."));
		// no website: the story has no link
		assertNull(Toolbar.menu(story).findItem(R.id.detail_actionbar_website));

		// Reader mode shows as a plain ColorDrawable background with the title in opaque black,
		// 0xFF000000.
		Toolbar.tap(story, R.id.detail_actionbar_readermode);
		assertTrue(story.findViewById(R.id.layout_root).getBackground() instanceof ColorDrawable);
		assertEquals(0xFF000000, ((TextView) story.findViewById(R.id.story_detail_title)).getCurrentTextColor());
		// The first screen is destroyed and a second is built from the same intent, so reader mode
		// must be kept outside the activity instance.
		controller.pause().stop().destroy();

		story = start(intent).get();
		assertTrue(story.isEasyReaderModeOn());
		assertTrue(story.findViewById(R.id.layout_root).getBackground() instanceof ColorDrawable);
		// Tapping again turns reader mode off, and the background is then no longer a
		// ColorDrawable.
		Toolbar.tap(story, R.id.detail_actionbar_readermode);
		assertFalse(story.findViewById(R.id.layout_root).getBackground() instanceof ColorDrawable);

		// the title alone is shared
		Toolbar.tap(story, R.id.detail_actionbar_share);
		Intent share = shadowOf(story).getNextStartedActivity();
		// With no Link, the share message is the title alone. In the second test, where the story
		// has a link, the link is appended.
		assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Welcome to Renegade Races", share.getStringExtra("com.seedlabs.message"));

		// the My Schedule button of the bar opens the favorites list
		((ViewGroup) story.findViewById(R.id.detail_custom_action_bar)).getChildAt(0).performClick();
		assertTrue(shadowOf(story).getNextStartedActivity().getBooleanExtra("com.seedlabs.show_myschedule", false));
	}

	@Test
	public void opensTheWebsiteOfAStoryWithALinkAndSharesBoth() {
		// Only these columns are set. The row is inserted at the story/2 address so that the link
		// opened below finds it.
		ContentValues story = new ContentValues();
		story.put("_id", 2);
		story.put("FeedID", 25261);
		story.put("Title", "Results are in");
		story.put("Link", "http://localhost/results");
		story.put("Description", "<p>See who won.</p>");
		story.put("PubDate", 1812900000);
		Host.launch();
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://" + P + "/story/2"), story);
		StoryDetailActivity screen = start(link("content://" + P + "/story/2")).get();

		// With a Link, the website item exists. Tapping it starts an ACTION_VIEW intent whose data
		// is exactly that link.
		Toolbar.tap(screen, R.id.detail_actionbar_website);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost/results", web.getDataString());

		Toolbar.tap(screen, R.id.detail_actionbar_share);
		// Title and link are joined with a spaced dash.
		assertEquals("Results are in - http://localhost/results",
				shadowOf(screen).getNextStartedActivity().getStringExtra("com.seedlabs.message"));
	}
}
