/*
 * Shows one story. setJsonNode parses the JSON into a Story, setEasyReaderModeOn picks the
 * colours, and showStory writes the title, the date and an HTML page into the layout's views. Both
 * setters redraw only once the view exists; before that, onActivityCreated draws whatever story
 * and mode were set last. onDestroyView unbinds the view tree's drawables and drops the stored
 * root view.
 */
package com.obvavia.renegaderaces.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.models.Story;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.SeedWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One story of a feed, given as a JSON object of its StoryCache columns (Title, Link,
 * Description, PubDate in seconds, ImageURL): its title and date over its image and text, which
 * may be HTML. Reader mode shows it black on white; otherwise it is in the setting TextColor over
 * the skin's background.
 */
public class StoryDetailFragment extends BaseFragment {

	private static final String TAG = LogUtils.makeLogTag(StoryDetailFragment.class);

	/**
	 * Starts empty, so showStory has something to draw when no JSON was ever given.
	 */
	private Story mStory = new Story();
	/**
	 * When on, showStory uses black text instead of the TextColor setting.
	 */
	private boolean mEasyReaderModeOn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setLayoutID(R.layout.story_detail_fragment);
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showStory();
	}

	@Override
	public void onDestroyView() {
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroyView();
	}

	/** The story to show, as the JSON text of its columns. */
	public void setJsonNode(String json) {
		// A fresh Story is filled and then swapped in, so text that is not a JSON object leaves an
		// empty story rather than a mix with the previous one.
		Story story = new Story();
		try {
			JSONObject node = new JSONObject(json);
			// Missing keys fall back to null, and a missing PubDate falls back to 0, which hides
			// the date line.
			story.setTitle(node.optString("Title", null));
			story.setLink(node.optString("Link", null));
			story.setDescription(node.optString("Description", null));
			story.setPubDate(node.optLong("PubDate", 0));
			story.setImageURL(node.optString("ImageURL", null));
		} catch (JSONException e) {
			LogUtils.LOGW(TAG, "Not a story: " + json);
		}
		mStory = story;
		if (getView() != null) {
			showStory();
		}
	}

	public void setEasyReaderModeOn(boolean on) {
		mEasyReaderModeOn = on;
		if (getView() != null) {
			showStory();
		}
	}

	public String getWebsiteUrl() {
		return mStory.getLink();
	}

	public String getTitle() {
		return mStory.getTitle();
	}

	private void showStory() {
		View root = getView();
		// Reader mode forces black; otherwise the TextColor setting, with the default given here,
		// is parsed by ColorUtils.
		int textColor = mEasyReaderModeOn ? Color.BLACK
				: ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00"));

		TextView title = (TextView) root.findViewById(R.id.story_detail_title);
		title.setText(mStory.getTitle());
		title.setTextColor(textColor);

		TextView date = (TextView) root.findViewById(R.id.story_detail_date);
		if (mStory.getPubDate() > 0) {
			// PubDate is in seconds, hence the times 1000 for Date, and it is formatted in the
			// selected instance's time zone rather than the device's.
			SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm a", Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(getSettings())));
			date.setText(format.format(new Date(mStory.getPubDate() * 1000)));
			date.setVisibility(View.VISIBLE);
		} else {
			date.setVisibility(View.GONE);
		}
		date.setTextColor(textColor);

		// the text is the feed's HTML; the image is loaded by the web view from its address
		StringBuilder html = new StringBuilder("<html><head><style type='text/css'>body{color:#");
		// Only the low 24 bits go into the CSS colour, so alpha is dropped: 0xFF000000 (black)
		// becomes 000000.
		html.append(String.format("%06X", textColor & 0xFFFFFF));
		html.append(";background-color:transparent} img{max-width:100%}</style></head><body>");
		if (!StringUtils.isNullOrEmpty(mStory.getImageURL())) {
			// The image address is HTML-escaped because it sits inside an attribute; the
			// description is appended unescaped because it may itself be HTML.
			html.append("<img src=\"").append(TextUtils.htmlEncode(mStory.getImageURL())).append("\"/>");
		}
		if (mStory.getDescription() != null) {
			html.append(mStory.getDescription());
		}
		html.append("</body></html>");
		SeedWebView text = (SeedWebView) root.findViewById(R.id.story_detail_text);
		text.setBackgroundColor(Color.TRANSPARENT);
		// The page is loaded as UTF-8 HTML with an empty base URL and an empty history URL.
		text.loadDataWithBaseURL("", html.toString(), "text/html", "utf-8", "");
	}
}
