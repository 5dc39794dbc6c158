/*
 * Holds one feed's settings as fixed values set in the constructor, with the Last-Modified text as
 * the only field that can change afterwards, through setLastModified.
 */
package com.obvavia.renegaderaces.models;

/**
 * A news feed to download into StoryCache: its id (the FeedID of its stories), name, URL, the most
 * stories kept, whether story images are read, and the Last-Modified text of the copy already
 * held ("" when none).
 */
public class Feed {

	private final long mId;
	private final String mName;
	private final String mUrl;
	/**
	 * Boxed Integer, so it can be null as well as a count.
	 */
	private final Integer mItemLimit;
	private final boolean mPhotosEnabled;
	/**
	 * Not final: the one value replaced after construction.
	 */
	private String mLastModified;

	public Feed(long id, String name, String url, Integer itemLimit, boolean photosEnabled, String lastModified) {
		mId = id;
		mName = name;
		mUrl = url;
		mItemLimit = itemLimit;
		mPhotosEnabled = photosEnabled;
		mLastModified = lastModified;
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public Integer getItemLimit() {
		return mItemLimit;
	}

	public boolean isPhotosEnabled() {
		return mPhotosEnabled;
	}

	public String getLastModified() {
		return mLastModified;
	}

	public void setLastModified(String lastModified) {
		mLastModified = lastModified;
	}
}
