/*
 * Turns a menu item's type, id, name and custom text into a started screen. The short launchClass
 * works out whether a child app is showing and what the menu item id is. The long launchClass then
 * tries the raw types, then content: URIs, then DataType list codes, then DispatchActions. Each
 * case builds an Intent by class name and reads its options from the custom text through the
 * PropertyBag helpers, whose defaults stand in for missing or unreadable keys. Child apps go
 * through openChildApp, which uses or downloads the skin and switches the selected skin before
 * starting it.
 */
package com.obvavia.renegaderaces.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.renegaderaces.controllers.WeatherDialogControl;
import com.obvavia.renegaderaces.dispatch.PropertyBag;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DispatchActions;

import org.json.JSONException;

import java.io.File;
import java.util.TimeZone;

/**
 * Opens the screen for a menu type. The type is a DataType code (that type's list), a
 * DispatchActions code, or a raw type: 110 child app, 111 weather, 1001 slideshow.
 * <p>
 * The custom text says more about the screen:
 * <ul>
 * <li>a content: URI: the screen is the one URIRouter opens for it;</li>
 * <li>"showMySchedule" (DataType codes): the list shows the user's favorites only;</li>
 * <li>a number (DataType codes): the data type index (generic list number);</li>
 * <li>a JSON object (see PropertyBag) with any of the keys "id" (the record, sub-menu or child
 * app list id, default the id given; for EventInfo the parent row, default 0), "index",
 * "datatype" (List and CustomList; default List), "instance", "parenttype", "parentid", "tags",
 * "locations", "favoritesonly", "sorttype", "customsort" (lists), "feedgroupid" (FeedGroup),
 * "tabindex" (Ticketing), "images" (ImageSlider), "visualizertype", "speed", "sensitivity",
 * "skins" (Visualizer), "folder" (110);</li>
 * <li>for 110 the child skin's folder name, for 1001 the path of the feed file to show.</li>
 * </ul>
 * Screens are started by class name, so this class does not need them to compile.
 */
public class ClassUtils {

	private static final String TAG = LogUtils.makeLogTag(ClassUtils.class);

	/** The id is the menu item's id, which the opened screen marks in the sliding menu. */
	public static void launchClass(Activity activity, SeedPreferences settings, FragmentManager fm, int type, long id,
			String name, String custom) {
		// A selected skin that differs from the app's own event id means a child app is showing.
		boolean isChildApp = !EventApplication.getClientEventID().equals(SeedPreferences.getSelectedSkin(activity));
		// The long id is narrowed to int for the menu item id, so values outside int range wrap.
		launchClass(activity, settings, fm, type, id, name, custom, isChildApp, (int) id);
	}

	public static void launchClass(Activity activity, SeedPreferences settings, FragmentManager fm, int type, long id,
			String name, String custom, boolean isChildApp, int menuItemId) {
		// The raw types are tested first, so their custom text is never taken as a URI or as list
		// options.
		if (type == 110) {
			// With no readable "folder" key, the whole custom text is used as the folder name.
			openChildApp(activity, settings, getString(new PropertyBag(custom), "folder", custom));
			return;
		}
		if (type == 111) {
			// The weather dialog gets the selected instance id (default -1) and its time zone, or
			// the device's zone when none is stored.
			new WeatherDialogControl(activity, settings.getLong("Selected_InstanceID", -1L), settings,
					SeedPreferences.getSelectedSkin(activity), settings.getString("Selected_InstanceTimeZone",
							TimeZone.getDefault().getID())).show(fm, "weather_fragment");
			return;
		}
		if (type == 1001) {
			// The custom text is passed unchanged as the feed file path.
			Intent intent = getIntent(activity, "activities.FeedinatorSlideShowActivity");
			intent.putExtra("com.seedlabs.fileuri", custom);
			activity.startActivity(intent);
			return;
		}
		// Spaces around a content: URI are allowed, and the URI is passed on trimmed.
		if (custom != null && custom.trim().startsWith("content:")) {
			URIRouter.launchClassByUri(activity, activity, settings, fm, name, custom.trim(), isChildApp, menuItemId);
			return;
		}

		PropertyBag bag = new PropertyBag(custom);
		// A custom "id" replaces the menu item id for SubMenu, FeaturedContentList and
		// MothershipChildApp; EventInfo reads "id" with its own default of 0.
		long targetId = getLong(bag, "id", id);
		Intent intent;
		DataType dataType = DataType.fromInt(type);
		DispatchActions action = DispatchActions.fromInt(type);
		// The DataType lookup wins, so a code that is both a DataType and an action always opens
		// the list.
		if (dataType != DataType.None) {
			intent = getListIntent(activity, "activities.DataListActivity", dataType, custom, bag, name, isChildApp,
					menuItemId);
		} else if (action == null) {
			LogUtils.LOGW(TAG, "No screen for type " + type);
			return;
		} else {
			switch (action) {
			case SubMenu:
				intent = getIntent(activity, "activities.SubMenuActivity");
				intent.putExtra("com.obvavia.submenuid", targetId);
				intent.putExtra("com.seedlabs.pagetitle", name);
				break;
			case ChangeInstance:
				intent = getIntent(activity, "activities.InstanceSelectorActivity");
				break;
			case List:
				// List and CustomList default to the plain List data type and share getListIntent,
				// so the same filter keys work for both.
				intent = getListIntent(activity, "activities.DataListActivity",
						DataType.fromInt(getInt(bag, "datatype", DataType.List.toInt())), custom, bag, name,
						isChildApp, menuItemId);
				break;
			case CustomList:
				intent = getListIntent(activity, "_custom.CustomDataListActivity",
						DataType.fromInt(getInt(bag, "datatype", DataType.List.toInt())), custom, bag, name,
						isChildApp, menuItemId);
				break;
			case FeaturedContentList:
				intent = getIntent(activity, "activities.FeaturedContentActivity");
				intent.putExtra("com.seedlabs.pagetitle", name);
				intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
				intent.putExtra("com.seedlabs.is_child_app", isChildApp);
				intent.putExtra("com.seedlabs.id", targetId);
				break;
			case Timeline:
				intent = getIntent(activity, "activities.TimelineActivity");
				intent.putExtra("com.seedlabs.is_child_app", isChildApp);
				intent.putExtra("com.obvavia.pagetitle", name);
				// 0 (absent) means the selected instance
				intent.putExtra("com.obvavia.instance_id", getLong(bag, "instance", 0L));
				intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
				break;
			case MothershipChildApp:
				intent = getIntent(activity, "activities.ChildAppListActivity");
				intent.putExtra("com.seedlabs.pagetitle", name);
				intent.putExtra("com.seedlabs.id", targetId);
				break;
			case MusicPlayer:
				intent = getIntent(activity, "activities.RadioCT");
				intent.putExtra("com.seedlabs.title", name);
				break;
			case Ticketing:
				intent = getIntent(activity, "ticketing.MyTicketsActivity");
				intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
				intent.putExtra("com.obvavia.pagetitle", name);
				// tabindex is put only when it is present, so otherwise the tickets screen keeps
				// its own default.
				if (bag.hasKey("tabindex"))
					intent.putExtra("ticketing.tabindex", getInt(bag, "tabindex", 0));
				break;
			case FeedGroup:
				intent = getIntent(activity, "activities.FeedinatorActivity");
				intent.putExtra("com.seedlabs.activity_layout", R.layout.feedinator_list);
				intent.putExtra("com.seedlabs.pagetitle", name);
				intent.putExtra("com.seedlabs.is_child_app", isChildApp);
				intent.putExtra("com.seedlabs.list_type", DataType.Feeds.toInt());
				intent.putExtra("com.seedlabs.generic_list_number", getInt(bag, "index", 0));
				// The group id is sent as text, "-1" when absent.
				intent.putExtra("com.seedlabs.group_id", getString(bag, "feedgroupid", "-1"));
				intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
				break;
			case EventInfo:
				intent = getIntent(activity, "activities.EventInfoActivity");
				intent.putExtra("com.seedlabs.pagetitle", name);
				// Unlike the other cases, this id ignores the menu item id and defaults to 0.
				intent.putExtra("com.seedlabs.id", getLong(bag, "id", 0L));
				break;
			case Visualizer:
				intent = getIntent(activity, "activities.VisualizerActivity");
				intent.putExtra("VisualizerActivity VisualizerType", getInt(bag, "visualizertype", 0));
				intent.putExtra("VisualizerActivity VisualizerSpeed", getInt(bag, "speed", 0));
				intent.putExtra("VisualizerActivity VisualizerSensitivity", getInt(bag, "sensitivity", 0));
				// Missing or unreadable arrays are passed as empty arrays, never as null.
				intent.putExtra("VisualizerActivity Skins Filenames", getStringArray(bag, "skins"));
				break;
			case ImageSlider:
				intent = getIntent(activity, "activities.CardSliderActivity");
				intent.putExtra("com.obvavia.cardslider.type", "ImageSlider");
				intent.putExtra("com.seedlabs.images", getStringArray(bag, "images"));
				intent.putExtra("com.seedlabs.pagetitle", name);
				break;
			case ScavengerHunt:
				intent = getIntent(activity, "scavengerhunt.ScavHuntInfoActivity");
				break;
			// Actions not handled above open nothing.
			default:
				return;
			}
		}
		activity.startActivity(intent);
	}

	/** An intent for a screen named relative to the app's package, e.g. "activities.RadioCT". */
	private static Intent getIntent(Context ctx, String screen) {
		Intent intent = new Intent();
		// With package p and screen "activities.RadioCT", the class is p.activities.RadioCT.
		intent.setClassName(ctx.getPackageName(), String.format("%1$s.%2$s", ctx.getPackageName(), screen));
		return intent;
	}

	/** The extras DataListActivity reads. */
	private static Intent getListIntent(Context ctx, String screen, DataType dataType, String custom, PropertyBag bag,
			String name, boolean isChildApp, int menuItemId) {
		Intent intent = getIntent(ctx, screen);
		int index = getInt(bag, "index", 0);
		// A custom text of digits only overrides "index": "3" opens generic list number 3.
		// "showMySchedule" and JSON text fall back to the bag's index, or 0.
		if (custom != null && custom.matches("\\d+"))
			index = Integer.parseInt(custom);
		intent.putExtra("com.seedlabs.list_type", dataType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number", index);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		// -1 means the selected instance
		intent.putExtra("com.seedlabs.instance_id", getLong(bag, "instance", -1L));
		// Only the exact text "showMySchedule" sets this; it is not read as a JSON key.
		intent.putExtra("com.seedlabs.show_myschedule", "showMySchedule".equals(custom));
		intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.data_list);
		intent.putExtra("com.seedlabs.pagetitle", name);
		intent.putExtra("com.seedlabs.parentDataType", getInt(bag, "parenttype", DataType.None.toInt()));
		intent.putExtra("com.seedlabs.parentId", getLong(bag, "parentid", 0L));
		// a list opened with filter values is custom filtered
		if (bag.hasKey("tags"))
			intent.putExtra("com.seedlabs.filter.tags", getIntArray(bag, "tags"));
		if (bag.hasKey("locations"))
			intent.putExtra("com.seedlabs.filter.locations", getIntArray(bag, "locations"));
		if (bag.hasKey("favoritesonly"))
			intent.putExtra("com.seedlabs.filter.favoritesonly", getInt(bag, "favoritesonly", 0) == 1);
		if (bag.hasKey("sorttype"))
			intent.putExtra("com.seedlabs.filter.sorttype", getInt(bag, "sorttype", 0));
		if (bag.hasKey("customsort"))
			intent.putExtra("com.seedlabs.customSort", getInt(bag, "customsort", -1));
		return intent;
	}

	/**
	 * Opens a child app: its skin folder (images and database) is used when it is there, else it
	 * is downloaded first from "<CloudDirectory>Skins/<sub>_android_<mdpi|xhdpi>.zip".
	 */
	private static void openChildApp(final Activity activity, SeedPreferences settings, final String subFolder) {
		File skinFolder = new File(FileUtils.getCacheDirectory(activity, "skins", false, true), subFolder);
		// list() is null when the folder does not exist.
		String[] contents = skinFolder.list();
		// The skin counts as present when its folder has more than one entry. An empty or
		// one-entry folder is deleted and fetched again.
		if (contents != null && contents.length > 1) {
			showChild(activity, subFolder);
			return;
		}
		FileUtils.deleteFileOrDirectory(skinFolder);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		StringBuilder url = new StringBuilder(settings.getString("CloudDirectory", ""));
		url.append("Skins/").append(subFolder).append("_android_");
		// Only medium-density screens get the mdpi archive; every other density, lower ones
		// included, gets xhdpi. For folder "sub" on a high-density phone, the URL ends in
		// "Skins/sub_android_xhdpi.zip".
		url.append(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? "mdpi.zip" : "xhdpi.zip");

		new DownloadSkinAsyncTask() {
			@Override
			protected void onPostExecute(Boolean success) {
				// onPostExecute runs on the main thread, so starting a screen or showing a toast
				// here is allowed.
				if (success)
					showChild(activity, subFolder);
				else
					Toast.makeText(activity.getApplicationContext(),
							"An error occured while trying to download the app.  Please try again later.",
							Toast.LENGTH_LONG).show();
			}
		}.execute(url.toString());
	}

	/** Makes the child skin the selected one and starts its home screen. */
	private static void showChild(Activity activity, String subFolder) {
		// Order matters here: the global Selected_Skin is committed first, then the child's
		// settings are loaded, and only then is SubMainActivity started.
		SeedPreferences.getGlobalSettings(activity).edit().putString("Selected_Skin", subFolder).commit();
		SeedPreferences.loadSettings(activity, subFolder);
		activity.startActivity(getIntent(activity, "activities.SubMainActivity"));
	}

	/**
	 * Each typed getter returns the default both for a missing key and when PropertyBag throws
	 * JSONException reading the value.
	 */
	private static int getInt(PropertyBag bag, String key, int defValue) {
		try {
			return bag.hasKey(key) ? bag.getIntByKey(key) : defValue;
		} catch (JSONException e) {
			return defValue;
		}
	}

	private static long getLong(PropertyBag bag, String key, long defValue) {
		try {
			return bag.hasKey(key) ? bag.getLongByKey(key) : defValue;
		} catch (JSONException e) {
			return defValue;
		}
	}

	private static String getString(PropertyBag bag, String key, String defValue) {
		try {
			return bag.hasKey(key) ? bag.getStringByKey(key) : defValue;
		} catch (JSONException e) {
			return defValue;
		}
	}

	private static String[] getStringArray(PropertyBag bag, String key) {
		try {
			return bag.hasKey(key) ? bag.getStringArrayByKey(key) : new String[0];
		} catch (JSONException e) {
			return new String[0];
		}
	}

	/**
	 * Each string is trimmed and parsed, so "tags":["1"," 2"] gives {1, 2}.
	 */
	private static int[] getIntArray(PropertyBag bag, String key) {
		String[] texts = getStringArray(bag, key);
		int[] values = new int[texts.length];
		for (int i = 0; i < texts.length; i++)
			values[i] = Integer.parseInt(texts[i].trim());
		return values;
	}
}
