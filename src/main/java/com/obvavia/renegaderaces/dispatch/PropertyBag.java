/*
 * Wraps a custom text as a JSONObject and reads typed values from it by key, for URIRouter and the
 * screens it launches. A null or unparsable text yields an empty object rather than an error, so
 * problems only surface as JSONException from the getters.
 */
package com.obvavia.renegaderaces.dispatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key/value pairs held in a menu item's Custom text (or a feature's or cell's custom text).
 * The text is a JSON object, e.g. {"feedgroupid":3} or {"type":22,"visualizertype":1,
 * "skins":"viz_1.png,viz_2.png"}. Numbers may be given as JSON numbers or as text. Text that is
 * not a JSON object gives an empty bag, whose getters throw JSONException like a missing key.
 */
public class PropertyBag {

	private final JSONObject mValues;

	public PropertyBag(String custom) {
		JSONObject values = new JSONObject();
		if (custom != null) {
			try {
				values = new JSONObject(custom);
			} catch (JSONException e) {
				// not a JSON object: the bag stays empty
			}
		}
		mValues = values;
	}

	public boolean hasKey(String key) {
		return mValues.has(key);
	}

	public int getIntByKey(String key) throws JSONException {
		// org.json's getInt also converts numeric text, so {"type":"22"} and {"type":22} both give
		// 22. This lets URIRouter store query parameters as text.
		return mValues.getInt(key);
	}

	public long getLongByKey(String key) throws JSONException {
		return mValues.getLong(key);
	}

	public String getStringByKey(String key) throws JSONException {
		return mValues.getString(key);
	}

	/** A JSON array of texts, or one text whose parts are separated by commas. */
	public String[] getStringArrayByKey(String key) throws JSONException {
		// optJSONArray returns null both for a missing key and for a non-array value. The
		// getString call below then throws for the missing key.
		JSONArray array = mValues.optJSONArray(key);
		// The split does not trim, so "a.png, b.png" gives "a.png" and " b.png". An empty text
		// gives one empty element.
		if (array == null)
			return mValues.getString(key).split(",");
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++)
			values[i] = array.getString(i);
		return values;
	}
}
