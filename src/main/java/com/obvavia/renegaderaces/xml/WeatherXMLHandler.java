/*
 * Turns each item element of a SAX parse into an immutable WeatherDataItem built from fifteen
 * attributes, appended in document order; all other elements and all text are ignored.
 * startDocument starts a fresh list, so reusing the handler drops earlier results. getParsedData
 * returns the handler's own list, not a copy. Every value stays a string, so callers convert
 * numbers such as day themselves.
 */
package com.obvavia.renegaderaces.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Vector;

/**
 * SAX handler for the weather feed, <CloudDirectory>Feeds/weather.xml. One item element per
 * WeatherItems row, its columns as attributes (a missing attribute reads as ""):
 *
 * <pre>
 * &lt;weather&gt;
 *   &lt;item id="1" instanceId="1" day="0" location="Austin, TX"
 *         imageURL="http://localhost:8765/Feeds/weather/sunny.png" icon="sunny" skyIcon="clear"
 *         tempHigh="75 F" tempLow="60 F" precipitation="10%" heatIndex="77 F" windChill="75 F"
 *         summary="Sunny" detail="Sunny all day, light wind." active="1" /&gt;
 *   ...
 * &lt;/weather&gt;
 * </pre>
 *
 * id, instanceId, day and active are whole numbers; day counts from 0 (today). The icon of an
 * item is fetched from imageURL and kept as &lt;cache&gt;/weather/&lt;icon&gt;_icon.png.
 */
public class WeatherXMLHandler extends DefaultHandler {

	/**
	 * A Vector, whose methods are synchronized. It is also created here so that getParsedData
	 * returns an empty list, not null, before any parse.
	 */
	private Vector<WeatherDataItem> mItems = new Vector<WeatherDataItem>();

	public WeatherXMLHandler() {
	}

	/** The items read, in document order. */
	public Vector<WeatherDataItem> getParsedData() {
		return mItems;
	}

	@Override
	public void startDocument() throws SAXException {
		mItems = new Vector<WeatherDataItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Falls back to qName when the parser reports no local name, which happens with namespace
		// processing off.
		String name = localName.length() > 0 ? localName : qName;
		// The match is exact and case-sensitive, so an element named Item or ITEM adds nothing.
		if (name.equals("item")) {
			// The values are passed by position in the constructor's order. All of them are
			// strings, so swapping two here would swap the fields without any compile error.
			mItems.add(new WeatherDataItem(value(atts, "id"), value(atts, "instanceId"), value(atts, "day"),
					value(atts, "location"), value(atts, "imageURL"), value(atts, "icon"), value(atts, "skyIcon"),
					value(atts, "tempHigh"), value(atts, "tempLow"), value(atts, "precipitation"),
					value(atts, "heatIndex"), value(atts, "windChill"), value(atts, "summary"),
					value(atts, "detail"), value(atts, "active")));
		}
	}

	private static String value(Attributes atts, String name) {
		// getValue gives null for an absent attribute. Returning "" keeps every field non-null, so
		// callers can use string methods without checks.
		String value = atts.getValue(name);
		return value == null ? "" : value;
	}

	/** One day's weather of an instance: a WeatherItems row. */
	public class WeatherDataItem {
		private final String mId;
		private final String mInstanceId;
		private final String mDay;
		private final String mLocation;
		private final String mImageURL;
		private final String mIcon;
		private final String mSkyIcon;
		private final String mTempHigh;
		private final String mTempLow;
		private final String mPrecipitation;
		private final String mHeatIndex;
		private final String mWindChill;
		private final String mSummary;
		private final String mDetail;
		private final String mActive;

		/**
		 * Stores the values exactly as given, without parsing or trimming, so tempHigh keeps its
		 * unit, as in "75 F".
		 */
		public WeatherDataItem(String id, String instanceId, String day, String location, String imageURL,
				String icon, String skyIcon, String tempHigh, String tempLow, String precipitation,
				String heatIndex, String windChill, String summary, String detail, String active) {
			mId = id;
			mInstanceId = instanceId;
			mDay = day;
			mLocation = location;
			mImageURL = imageURL;
			mIcon = icon;
			mSkyIcon = skyIcon;
			mTempHigh = tempHigh;
			mTempLow = tempLow;
			mPrecipitation = precipitation;
			mHeatIndex = heatIndex;
			mWindChill = windChill;
			mSummary = summary;
			mDetail = detail;
			mActive = active;
		}

		public String getId() {
			return mId;
		}

		public String getInstanceId() {
			return mInstanceId;
		}

		public String getDay() {
			return mDay;
		}

		public String getLocation() {
			return mLocation;
		}

		public String getImageURL() {
			return mImageURL;
		}

		public String getIcon() {
			return mIcon;
		}

		public String getSkyIcon() {
			return mSkyIcon;
		}

		public String getTempHigh() {
			return mTempHigh;
		}

		public String getTempLow() {
			return mTempLow;
		}

		public String getPrecipitation() {
			return mPrecipitation;
		}

		public String getHeatIndex() {
			return mHeatIndex;
		}

		public String getWindChill() {
			return mWindChill;
		}

		public String getSummary() {
			return mSummary;
		}

		public String getDetail() {
			return mDetail;
		}

		/**
		 * A string such as "1", not a boolean; deciding what counts as active is left to the
		 * caller.
		 */
		public String getActive() {
			return mActive;
		}
	}
}
