/*
 * For each Feed, sends a conditional GET, parses the RSS body with a SAX handler that collects
 * stories, and replaces that feed's StoryCache rows in a single provider batch of one delete plus
 * one insert per story. Feeds are handled one after another and independently: an exception from
 * one is logged, sets the result to false, and the loop goes on with the next feed. Cancellation
 * is checked only between feeds, never during a download or parse.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.models.Feed;
import com.obvavia.renegaderaces.models.Story;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads each feed (an RSS 2.0 document) and replaces its StoryCache rows (FeedID = the feed's
 * id) with its stories, at most the feed's item limit of them:
 *
 * <pre>
 * &lt;rss version="2.0"&gt;&lt;channel&gt;
 *   &lt;item&gt;
 *     &lt;title&gt;Gates open at 8 AM&lt;/title&gt;
 *     &lt;link&gt;http://localhost:8765/news/1.html&lt;/link&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;pubDate&gt;Sat, 01 May 2027 08:00:00 -0500&lt;/pubDate&gt;
 *     &lt;enclosure url="http://localhost:8765/news/1.png" type="image/png" /&gt;
 *   &lt;/item&gt;
 * &lt;/channel&gt;&lt;/rss&gt;
 * </pre>
 *
 * The enclosure's url is kept as ImageURL when the feed has photos enabled. A feed with a
 * Last-Modified text sends it as If-Modified-Since; a 304 answer keeps its rows, and the new
 * Last-Modified is kept in the Feed. Gives true when every feed was read; a feed that can't be had
 * or read keeps its rows.
 */
public class UpdateFeedAsyncTask extends AsyncTask<Feed, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(UpdateFeedAsyncTask.class);

	@Override
	protected Boolean doInBackground(Feed... feeds) {
		Context ctx = EventApplication.getContext();
		boolean updated = true;
		for (Feed feed : feeds) {
			if (isCancelled())
				return false;
			try {
				updateFeed(ctx, feed);
			} catch (Exception e) {
				LogUtils.LOGW(TAG, "Feed " + feed.getId() + " not updated from " + feed.getUrl() + ": " + e);
				updated = false;
			}
		}
		return updated;
	}

	private static void updateFeed(Context ctx, Feed feed) throws Exception {
		// The If-Modified-Since header has to be set here, before getResponseCode sends the
		// request.
		HttpURLConnection connection = FileUtils.connect(feed.getUrl());
		if (!StringUtils.isNullOrEmpty(feed.getLastModified()))
			connection.setRequestProperty("If-Modified-Since", feed.getLastModified());
		ArrayList<Story> stories;
		try {
			int code = connection.getResponseCode();
			// A 304 returns before parsing, so both the rows and the stored Last-Modified stay as
			// they were.
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
				return;
			// Any other code that is not 200, such as 404 or 500, becomes an IOException, which
			// doInBackground logs as this feed's failure.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			RssHandler handler = new RssHandler(feed);
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(connection.getInputStream()));
			stories = handler.mStories;
			// The new Last-Modified is taken only after a full parse, so a body that fails to
			// parse is requested in full again next time; here it is set only on the Feed object
			// that was passed in.
			String lastModified = connection.getHeaderField("Last-Modified");
			if (lastModified != null)
				feed.setLastModified(lastModified);
		} finally {
			connection.disconnect();
		}

		Uri uri = Uri.parse(String.format(ctx.getString(R.string.story_uri), ctx.getPackageName(), feed.getId()));
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// The delete and the inserts all use the feed's story URI and are applied together in one
		// applyBatch call after the connection is closed; a channel with no items leaves the feed
		// with no rows.
		operations.add(ContentProviderOperation.newDelete(uri)
				.withSelection("FeedID = ?", new String[] { String.valueOf(feed.getId()) }).build());
		for (Story story : stories) {
			ContentValues cv = new ContentValues();
			cv.put("FeedID", Long.valueOf(feed.getId()));
			cv.put("Title", story.getTitle());
			cv.put("Link", story.getLink());
			cv.put("Description", story.getDescription());
			cv.put("PubDate", Long.valueOf(story.getPubDate()));
			cv.put("ImageURL", story.getImageURL());
			operations.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
		}
		ctx.getContentResolver().applyBatch(ctx.getPackageName(), operations);
	}

	/** Reads the items of an RSS document into stories, up to the feed's item limit. */
	private static class RssHandler extends DefaultHandler {

		private final Feed mFeed;
		private final ArrayList<Story> mStories = new ArrayList<Story>();
		/**
		 * Holds the text of the current element; characters can arrive in several chunks, so they
		 * are appended here, and the buffer is cleared at every start and end tag.
		 */
		private final StringBuilder mText = new StringBuilder();
		/**
		 * SimpleDateFormat keeps internal state, so each handler has its own for a single parse;
		 * RSS day and month names are English, hence Locale.US.
		 */
		private final SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		/**
		 * The item being filled, or null outside an item, which makes endElement ignore the
		 * channel's own title, link and description.
		 */
		private Story mStory;

		RssHandler(Feed feed) {
			mFeed = feed;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			String name = localName.length() > 0 ? localName : qName;
			mText.setLength(0);
			if (name.equals("item")) {
				mStory = new Story();
			} else if (mStory != null && name.equals("enclosure") && mFeed.isPhotosEnabled()) {
				mStory.setImageURL(atts.getValue("url"));
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			mText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (mStory == null)
				return;
			String name = localName.length() > 0 ? localName : qName;
			String text = mText.toString().trim();
			if (name.equals("title")) {
				mStory.setTitle(text);
			} else if (name.equals("link")) {
				mStory.setLink(text);
			} else if (name.equals("description")) {
				mStory.setDescription(text);
			} else if (name.equals("pubDate")) {
				try {
					// The date is stored in seconds: getTime gives milliseconds, so 1700000000500
					// becomes 1700000000. A pubDate that does not match the pattern is stored as
					// 0.
					mStory.setPubDate(mDateFormat.parse(text).getTime() / 1000);
				} catch (ParseException e) {
					mStory.setPubDate(0);
				}
			} else if (name.equals("item")) {
				// A null limit means no limit. With a limit of 2, the third and later items are
				// still parsed but dropped, because the count is checked at each item's end tag.
				if (mFeed.getItemLimit() == null || mStories.size() < mFeed.getItemLimit().intValue())
					mStories.add(mStory);
				mStory = null;
			}
			// Clearing here keeps the text of one closed child out of the next element's text.
			mText.setLength(0);
		}
	}
}
