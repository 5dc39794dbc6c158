/*
 * Cycles a story list through one TextView on a timer posted to the ticker view. startTicking
 * shows the first story and starts the chain. mNext moves mIndex on by one, wrapping at the list's
 * size, and reposts itself every INTERVAL ms, even while the list is empty. resetData swaps the
 * list without restarting the timer, and a tap opens the link of the story getShownStory returns
 * at that moment.
 */
package com.obvavia.renegaderaces.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.models.Story;

import java.util.Vector;

/**
 * The news ticker: shows the stories' titles one after another in the ticker view's ticker_text
 * (a scrolling line), a new one every few seconds. A tap opens the shown story's link.
 */
public class Ticker {
	static final long INTERVAL = 5000;

	private final Activity mActivity;
	private final View mView;
	private final TextView mText;
	private Vector<Story> mStories = new Vector<Story>();
	private int mIndex;
	private boolean mStarted;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Removing pending runs first keeps a single chain of callbacks, however often
			// startTicking or run is called.
			mView.removeCallbacks(mNext);
			if (!mStories.isEmpty()) {
				// With three stories the index goes 0, 1, 2, 0.
				mIndex = (mIndex + 1) % mStories.size();
				show();
			}
			mView.postDelayed(mNext, INTERVAL);
		}
	};

	public Ticker(Activity activity, View view, int textColor) {
		mActivity = activity;
		mView = view;
		mText = (TextView) view.findViewById(R.id.ticker_text);
		mText.setTextColor(textColor);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Story story = getShownStory();
				if (story != null && !StringUtils.isNullOrEmpty(story.getLink())) {
					SeedUtils.launchUrl(mActivity, story.getLink());
				}
			}
		});
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void startTicking(Vector<Story> stories) {
		mStarted = true;
		mIndex = 0;
		setStories(stories);
		show();
		mView.removeCallbacks(mNext);
		mView.postDelayed(mNext, INTERVAL);
	}

	/** New stories; the ticker goes on from the same place in the list. */
	public void resetData(Vector<Story> stories) {
		setStories(stories);
		// Only an index past the new end is reset: from index 4, a list of 3 starts again at 0,
		// while a list of 6 goes on at 4.
		if (mIndex >= mStories.size()) {
			mIndex = 0;
		}
		show();
	}

	/** The story shown now, or null. */
	Story getShownStory() {
		return mStories.isEmpty() ? null : mStories.get(mIndex);
	}

	private void setStories(Vector<Story> stories) {
		// The given vector is kept, not copied, so later changes to it show in the ticker.
		mStories = stories == null ? new Vector<Story>() : stories;
	}

	private void show() {
		Story story = getShownStory();
		mText.setText(story == null ? "" : story.getTitle());
		// a selected single-line TextView with marquee ellipsizing scrolls a long title
		mText.setSelected(true);
	}
}
