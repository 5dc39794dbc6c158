/*
 * A plain holder for the version notice, filled through setters and read through getters, with the
 * int fields starting at 0 and the strings at null until they are set. The update part and the
 * message part are independent, and each has its own version number and text.
 */
package com.obvavia.renegaderaces.models;

/**
 * The app-version notice from the content server: the newest app version code with its store URL
 * and text, and a message with its own version (0 when there is none).
 */
public class VersionDataset {

	/**
	 * An app version code held as an int; this class compares nothing against the running app's
	 * version.
	 */
	private int mUpdateVersion;
	private String mUpdateUrl;
	private String mUpdateMessageText;
	private int mMessageVersion;
	private String mMessageText;

	public int getUpdateVersion() {
		return mUpdateVersion;
	}

	public void setUpdateVersion(int updateVersion) {
		mUpdateVersion = updateVersion;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		mUpdateUrl = updateUrl;
	}

	public String getUpdateMessageText() {
		return mUpdateMessageText;
	}

	public void setUpdateMessageText(String updateMessageText) {
		mUpdateMessageText = updateMessageText;
	}

	public int getMessageVersion() {
		return mMessageVersion;
	}

	public void setMessageVersion(int messageVersion) {
		mMessageVersion = messageVersion;
	}

	public String getMessageText() {
		return mMessageText;
	}

	public void setMessageText(String messageText) {
		mMessageText = messageText;
	}
}
