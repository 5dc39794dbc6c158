/*
 * Keeps each skin's settings in its own SharedPreferences file, "settings_<skin>". The file is
 * filled from that skin's database the first time it is asked for and then marked with LOADED.
 * Every value goes in as text through Editor, and getInt, getLong and getBoolean parse it back,
 * falling back to the default when a value is missing or unreadable. The static flag checks read
 * the selected skin's store on each call through current(), so a change of Selected_Skin applies
 * at once. Loading and first fetch are synchronized on the class.
 */
package com.obvavia.renegaderaces.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.data.DBHelper;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DetailSettingsFlags;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A skin's settings: the rows of its database's Settings table, loaded into a store of its own,
 * plus the state the app writes. The global store holds Selected_Skin. Values are kept as text
 * and read as the type asked for.
 */
public class SeedPreferences {

	private static final String GLOBAL = "global";
	/**
	 * Stored as the text "true" only when a load succeeds; a failed load leaves it unset, so the
	 * next getSettings tries again.
	 */
	private static final String LOADED = "com.seedlabs.settingsLoaded";
	/** The user's choices: the database gives them only when the store holds none yet. */
	private static final List<String> USER_STATE = Arrays.asList("Selected_InstanceID", "Selected_Instance_Name",
			"Selected_InstanceTimeZone", "MyTickets");

	private final SharedPreferences mPrefs;

	private SeedPreferences(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	private static SeedPreferences getStore(Context ctx, String name) {
		return new SeedPreferences(ctx.getSharedPreferences("settings_" + name, Context.MODE_PRIVATE));
	}

	public static SeedPreferences getGlobalSettings(Context ctx) {
		return getStore(ctx, GLOBAL);
	}

	public static String getSelectedSkin(Context ctx) {
		// The client event's id is the skin when none has been chosen.
		return getGlobalSettings(ctx).getString("Selected_Skin", EventApplication.getClientEventID());
	}

	/** The selected skin's settings. */
	public static SeedPreferences getSettings(Context ctx) {
		return getSettings(ctx, getSelectedSkin(ctx));
	}

	/** A skin's settings, loaded from its database the first time they are asked for. */
	public static synchronized SeedPreferences getSettings(Context ctx, String skin) {
		SeedPreferences settings = getStore(ctx, skin);
		if (!settings.getBoolean(LOADED, false))
			return loadSettings(ctx, skin);
		return settings;
	}

	/** (Re)loads a skin's Settings table into its store; state the app wrote stays. */
	public static synchronized SeedPreferences loadSettings(Context ctx, String skin) {
		SeedPreferences settings = getStore(ctx, skin);
		// Only the client event's own skin opens its database with the app's database version;
		// other skins use the other DBHelper constructor.
		DBHelper helper = skin.equals(EventApplication.getClientEventID())
				? new DBHelper(ctx, skin, EventApplication.getDatabaseVersion(ctx))
				: new DBHelper(ctx, skin);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT key, value FROM Settings", null);
			Editor editor = settings.edit();
			while (c.moveToNext()) {
				// A database row overwrites the stored value, except for the keys in USER_STATE,
				// which it fills only while they are absent; a chosen Selected_InstanceID survives
				// a reload.
				if (!USER_STATE.contains(c.getString(0)) || settings.getString(c.getString(0), null) == null)
					editor.putString(c.getString(0), c.getString(1));
			}
			c.close();
			// LOADED goes in the same commit as the rows, so a failure before this line leaves the
			// store marked as not loaded.
			editor.putBoolean(LOADED, true).commit();
		} catch (Exception e) {
			// A missing database or table is logged, not thrown; the caller gets the store with
			// whatever it already held.
			LogUtils.LOGW("SeedPreferences", "No settings for " + skin + ": " + e.getMessage());
		} finally {
			helper.close();
		}
		return settings;
	}

	private static SeedPreferences current() {
		Context ctx = EventApplication.getContext();
		return getSettings(ctx, getSelectedSkin(ctx));
	}

	private static boolean hasBit(String key, int bit) {
		// A missing or non-numeric value counts as 0, so every flag is off. With a stored "6", a
		// flag of value 4 is on (6 & 4 = 4) and a flag of value 1 is off.
		return (current().getInt(key, 0) & bit) != 0;
	}

	public static boolean hasFlag(GeneralSettingsFlags flag) {
		return hasBit("GeneralSettingsFlags", flag.getValue());
	}

	public static boolean hasFlag(String prefix, UserDataFlags flag) {
		// The key is the prefix followed by the flag kind, so prefix P gives "PUserDataFlags".
		return hasBit(prefix + "UserDataFlags", flag.getValue());
	}

	public static boolean hasFlag(String prefix, OptionSettingsFlags flag) {
		return hasBit(prefix + "OptionSettingsFlags", flag.getValue());
	}

	public static boolean hasFlag(String prefix, DetailSettingsFlags flag) {
		return hasBit(prefix + "DetailSettingsFlags", flag.getValue());
	}

	public static boolean hasFlag(DataType dataType, int dataTypeIndex, UserDataFlags flag) {
		return hasFlag(DataType.getSettingsPrefix(dataType, dataTypeIndex), flag);
	}

	public static boolean hasFlag(DataType dataType, int dataTypeIndex, OptionSettingsFlags flag) {
		return hasFlag(DataType.getSettingsPrefix(dataType, dataTypeIndex), flag);
	}

	public static boolean hasFlag(DataType dataType, int dataTypeIndex, DetailSettingsFlags flag) {
		return hasFlag(DataType.getSettingsPrefix(dataType, dataTypeIndex), flag);
	}

	public static boolean hasFlagWithKey(String key, AdDisplayFlags flag) {
		return hasBit(key, flag.getValue());
	}

	/** A long text setting of the current skin, or null. */
	public static String getLongString(String key) {
		return current().getString(key, null);
	}

	public static HashMap<String, String> getLongStrings(String... keys) {
		HashMap<String, String> strings = new HashMap<String, String>();
		for (String key : keys)
			strings.put(key, getLongString(key));
		return strings;
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		try {
			// For a missing key getString returns null and trim() throws; the catch turns that
			// into defValue, as it does for text like "12a". " 12 " reads as 12.
			return Integer.parseInt(mPrefs.getString(key, null).trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public long getLong(String key, long defValue) {
		try {
			return Long.parseLong(mPrefs.getString(key, null).trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = mPrefs.getString(key, null);
		if (value == null)
			return defValue;
		// Only "true" in any case, or "1", counts as true; any other text gives false, not
		// defValue.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public Editor edit() {
		return new Editor(mPrefs.edit());
	}

	/**
	 * Wraps the platform editor so numbers and booleans are written as text, which is how the
	 * getters read them; putStringSet is the only call that stores a non-text value.
	 */
	public static class Editor implements SharedPreferences.Editor {
		private final SharedPreferences.Editor mEditor;

		Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putString(String key, String value) {
			mEditor.putString(key, value);
			return this;
		}

		public Editor putStringSet(String key, Set<String> values) {
			mEditor.putStringSet(key, values);
			return this;
		}

		public Editor putInt(String key, int value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putLong(String key, long value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putFloat(String key, float value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putBoolean(String key, boolean value) {
			return putString(key, String.valueOf(value));
		}

		public Editor remove(String key) {
			mEditor.remove(key);
			return this;
		}

		public Editor clear() {
			mEditor.clear();
			return this;
		}

		public boolean commit() {
			return mEditor.commit();
		}

		public void apply() {
			mEditor.apply();
		}
	}
}
