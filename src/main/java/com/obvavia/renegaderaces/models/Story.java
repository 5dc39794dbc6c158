/*
 * A mutable holder for one feed story, filled field by field through setters and read back through
 * getters. Every field starts as null, and the publish date starts at 0, until its setter runs.
 */
package com.obvavia.renegaderaces.models;

/** One story of a feed: a StoryCache row. PubDate is in Unix seconds (0 when unknown). */
public class Story {

	private String mTitle;
	private String mLink;
	private String mDescription;
	/**
	 * This is in seconds, not milliseconds, so multiply by 1000 before building a java.util.Date.
	 */
	private long mPubDate;
	private String mImageURL;

	public Story() {
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public long getPubDate() {
		return mPubDate;
	}

	public void setPubDate(long pubDate) {
		mPubDate = pubDate;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		mImageURL = imageURL;
	}
}
