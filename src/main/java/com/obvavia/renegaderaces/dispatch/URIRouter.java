/*
 * Decides which screen a link's text opens, testing its form in order. A JSON object goes straight
 * to ClassUtils. A web address goes to the browser. Anything else is parsed as a URI and matched
 * against one shared UriMatcher. The four navigation codes (detail, openurl, sociallogin, action)
 * are handled first. Other matches go through a UriCode switch that either starts a detail or
 * story activity directly, or folds the path segments and query parameters into a JSON custom text
 * for ClassUtils.launchClass.
 */
package com.obvavia.renegaderaces.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.enums.UriCode;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Opens the screen that a link names: a menu item's, feature's or cell's custom text, or a URI
 * from URIBuilder. The text is one of:
 * <ul>
 * <li>a content URI of the app's provider (the R.string *_path kinds):
 * datatypelist[forparent|embeddedlist]/&lt;instance&gt;/type/&lt;DataType&gt;/index/&lt;index&gt;[/parenttype/&lt;t&gt;/parentid/&lt;id&gt;]
 * opens that list (query parameters tags, locations, favoritesonly, sorttype, customsort filter
 * it); event, eventwithiteminfo, item, subitem, vendor, vendoritem, sponsor /&lt;id&gt; and
 * genericlistitem/&lt;list&gt;/item/&lt;id&gt; open the record's detail; eventinfo/&lt;instance&gt;/parent/&lt;id&gt;
 * the event info; featured/&lt;instance&gt; the featured content; menuitemssubmenu/&lt;instance&gt;/parent/&lt;id&gt;
 * the sub-menu; instances and instance/&lt;id&gt; the instance picker; weather/&lt;instance&gt; the
 * weather; story/&lt;id&gt; the story; scavengerhunts/&lt;instance&gt; and scavengerhunt/&lt;id&gt; the
 * scavenger hunt;</li>
 * <li>a navigation URI of URIBuilder (detail, openurl, sociallogin), or
 * content://&lt;pkg&gt;/action/&lt;type&gt;[?key=value...]: the screen of that menu type (see ClassUtils),
 * the query parameters being its custom values;</li>
 * <li>a JSON object (see PropertyBag) with "type" (a menu type) or "feedgroupid" (a feed group):
 * handed to ClassUtils;</li>
 * <li>a web address (http://, https://, www.): opened in the browser.</li>
 * </ul>
 */
public class URIRouter {

	private static final String TAG = LogUtils.makeLogTag(URIRouter.class);

	/**
	 * Numeric segment 1 is the menu type code. Query parameters become its custom values.
	 */
	static final String ACTION_PATH = "action/#";

	/**
	 * These codes share one matcher with the UriCode ordinals, so they must differ from every
	 * ordinal. Otherwise a match would be taken for the wrong route.
	 */
	private static final int DETAIL = 1000;
	private static final int OPEN_URL = 1001;
	private static final int SOCIAL_LOGIN = 1002;
	private static final int ACTION = 1003;

	/**
	 * Built lazily by getMatcher and kept for the process, so the authority and path resources of
	 * the first context are used thereafter.
	 */
	private static UriMatcher sMatcher;

	public static void launchClassByUri(Activity activity, Context context, SeedPreferences settings,
			FragmentManager fm, String name, String uri) {
		// Works out from the selected skin whether a child app is running. The menu item id
		// defaults to 0.
		launchClassByUri(activity, context, settings, fm, name, uri, isChildApp(context), 0);
	}

	public static void launchClassByUri(Activity activity, Context context, SeedPreferences settings,
			FragmentManager fm, String name, String uri, int menuItemId) {
		launchClassByUri(activity, context, settings, fm, name, uri, isChildApp(context), menuItemId);
	}

	public static void launchClassByUri(Activity activity, Context context, SeedPreferences settings,
			FragmentManager fm, String name, String uri, boolean isChildApp, int menuItemId) {
		// A null or empty link opens nothing.
		if (StringUtils.isNullOrEmpty(uri))
			return;
		String text = uri.trim();

		// JSON is tested before URI parsing because PropertyBag reads it directly. The whole text
		// becomes the screen's custom values.
		if (text.startsWith("{")) {
			PropertyBag bag = new PropertyBag(text);
			// Stays 0 when the object has neither key, or when "type" is not a number.
			int type = 0;
			try {
				if (bag.hasKey("type"))
					type = bag.getIntByKey("type");
				else if (bag.hasKey("feedgroupid"))
					type = DispatchActions.FeedGroup.toInt();
			} catch (JSONException e) {
				LogUtils.LOGW(TAG, "No type in " + text);
			}
			// The JSON text is passed unchanged as the custom text, so the launched screen reads
			// its own keys from it.
			ClassUtils.launchClass(activity, settings, fm, type, menuItemId, name, text, isChildApp, menuItemId);
			return;
		}
		// Only these three prefixes go to the browser. Other schemes fall through to URI matching.
		if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("www.")) {
			SeedUtils.launchUrl(activity, text);
			return;
		}

		Uri link = Uri.parse(text);
		List<String> segments = link.getPathSegments();
		// A match gives either a navigation code (1000–1003) or a UriCode ordinal. No match gives
		// UriMatcher.NO_MATCH, which falls to the default branch and then the UriCode switch.
		int code = getMatcher(context).match(link);
		switch (code) {
		case DETAIL:
			// For detail/1/index/0/id/42?pagingset=3,42,8, segments are [detail, 1, index, 0, id,
			// 42]. This opens Event 42 at index 0 with paging over 3, 42 and 8.
			launchDetail(activity, DataType.fromInt(Integer.parseInt(segments.get(1))),
					Integer.parseInt(segments.get(3)), Long.parseLong(segments.get(5)),
					link.getQueryParameter(URIBuilder.PARAM_PAGING_SET));
			return;
		case OPEN_URL:
			SeedUtils.launchUrl(activity, link.getQueryParameter(URIBuilder.PARAM_URL));
			return;
		case SOCIAL_LOGIN:
			Intent login = new Intent();
			// The activity is named by a string under the app's package, so the app must contain
			// sociallogin.SocialLoginActivity.
			login.setClassName(context.getPackageName(), context.getPackageName() + ".sociallogin.SocialLoginActivity");
			// Segment 1 is the SocialLoginApiType name written by URIBuilder.
			login.putExtra("com.seedlabs.social_login_type", segments.get(1));
			activity.startActivity(login);
			return;
		case ACTION:
			// Every query parameter is stored as text. For example, action/22?visualizertype=1
			// gives type 22 with custom {"visualizertype":"1"}. PropertyBag's getInt still reads
			// "1" as 1.
			JSONObject custom = new JSONObject();
			try {
				for (String key : link.getQueryParameterNames())
					custom.put(key, link.getQueryParameter(key));
			} catch (JSONException e) {
				LogUtils.LOGW(TAG, e.getMessage());
			}
			ClassUtils.launchClass(activity, settings, fm, Integer.parseInt(segments.get(1)), menuItemId, name,
					custom.toString(), isChildApp, menuItemId);
			return;
		// Anything else, including no match, goes on to the data-URI switch below.
		default:
			break;
		}

		// Data URIs: the values in the path, plus the query parameters, become the custom values
		// of the screen's menu type.
		int type;
		// Query parameters such as tags, sorttype or favoritesonly are copied first. Path values
		// added below overwrite a parameter of the same name.
		JSONObject values = new JSONObject();
		try {
			for (String key : link.getQueryParameterNames())
				values.put(key, link.getQueryParameter(key));
			switch (UriCode.fromInt(code)) {
			// No break: the parent pair is added, then the list values below. For
			// datatypelistforparent/<inst>/type/<t>/index/<i>/parenttype/<pt>/parentid/<pid>, the
			// values are at segments 1, 3, 5, 7 and 9.
			case DataTypeListForParent:
			case DataTypeListEmbedded:
				values.put("parenttype", segments.get(7));
				values.put("parentid", segments.get(9));
				// the list itself as below
			case DataTypeList:
				// The DataType code is used as the menu type, since DataType codes open that
				// type's list.
				type = Integer.parseInt(segments.get(3));
				values.put("instance", segments.get(1));
				values.put("index", segments.get(5));
				break;
			case Event:
			case EventWithItemInfo:
				// Both event URIs open the plain event detail at index 0 without paging.
				launchDetail(activity, DataType.Event, 0, Long.parseLong(segments.get(1)), null);
				return;
			case Item:
				launchDetail(activity, DataType.Item, 0, Long.parseLong(segments.get(1)), null);
				return;
			case SubItem:
				launchDetail(activity, DataType.SubItem, 0, Long.parseLong(segments.get(1)), null);
				return;
			case Vendor:
				launchDetail(activity, DataType.Vendor, 0, Long.parseLong(segments.get(1)), null);
				return;
			case VendorItem:
				launchDetail(activity, DataType.VendorItem, 0, Long.parseLong(segments.get(1)), null);
				return;
			case Sponsor:
				launchDetail(activity, DataType.Sponsor, 0, Long.parseLong(segments.get(1)), null);
				return;
			case GenericListItem:
				// Segment 1 is the list number, used as the detail's data type index. Segment 3 is
				// the row id.
				launchDetail(activity, DataType.List, Integer.parseInt(segments.get(1)),
						Long.parseLong(segments.get(3)), null);
				return;
			case Story:
				// The story URI itself is queried from the provider for the row.
				launchStory(activity, link);
				return;
			case EventInfo:
				type = DispatchActions.EventInfo.toInt();
				// eventinfo/<instance>/parent/<id>: the id is at segment 3.
				values.put("id", segments.get(3));
				break;
			case Featured:
				type = DispatchActions.FeaturedContentList.toInt();
				break;
			case MenuItemsSubMenu:
				type = DispatchActions.SubMenu.toInt();
				values.put("id", segments.get(3));
				break;
			case Instances:
			case Instance:
				type = DispatchActions.ChangeInstance.toInt();
				break;
			case Weather:
				// 111 is a raw menu type with no DispatchActions constant.
				type = 111;
				break;
			case ScavengerHunt:
				// No break: adds the hunt id, then uses the same screen type as the hunt list.
				values.put("id", segments.get(1));
				// the hunt screen as below
			case ScavengerHunts:
				type = DispatchActions.ScavengerHunt.toInt();
				break;
			default:
				LogUtils.LOGW(TAG, "No screen for " + text);
				return;
			}
		} catch (JSONException e) {
			LogUtils.LOGW(TAG, e.getMessage());
			return;
		}
		// Reached only by the cases that break, so type is always set here.
		ClassUtils.launchClass(activity, settings, fm, type, menuItemId, name, values.toString(), isChildApp,
				menuItemId);
	}

	/** The detail screen of one record; the paging set ("3,5,8") lets it page through a list. */
	private static void launchDetail(Activity activity, DataType dataType, int dataTypeIndex, long id,
			String pagingSet) {
		// An explicit class name under the app's package is used, so the app must contain
		// activities.DataDetailActivity.
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".activities.DataDetailActivity");
		intent.putExtra("com.seedlabs.id", id);
		intent.putExtra("com.seedlabs.detail_type", dataType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number", dataTypeIndex);
		// Without a set, the detail pages over just its own id, with paging turned off.
		if (StringUtils.isNullOrEmpty(pagingSet)) {
			intent.putExtra("com.seedlabs.pagingSet", new int[] { (int) id });
			intent.putExtra("com.seedlabs.pagingEnabled", false);
		} else {
			// For example, "3,5,8" becomes [3, 5, 8] with paging enabled.
			String[] ids = pagingSet.split(",");
			int[] set = new int[ids.length];
			for (int i = 0; i < ids.length; i++)
				set[i] = Integer.parseInt(ids[i]);
			intent.putExtra("com.seedlabs.pagingSet", set);
			intent.putExtra("com.seedlabs.pagingEnabled", true);
		}
		activity.startActivity(intent);
	}

	/** The story screen, given the story's row as a JSON object of its columns. */
	private static void launchStory(Activity activity, Uri storyUri) {
		JSONObject story = new JSONObject();
		// The cursor's columns become the story's JSON, each value read as text.
		Cursor c = activity.getContentResolver().query(storyUri, null, null, null, null);
		// A null cursor or an empty result opens no screen.
		if (c == null)
			return;
		try {
			if (!c.moveToFirst())
				return;
			// the story's own columns come first; joined tables do not overwrite them
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A name already taken is skipped and null values are never stored. So with
				// columns _id, Title, _id, only the first non-null _id is kept.
				if (!story.has(c.getColumnName(i)) && !c.isNull(i))
					story.put(c.getColumnName(i), c.getString(i));
			}
		} catch (JSONException e) {
			LogUtils.LOGW(TAG, e.getMessage());
			return;
		} finally {
			// Runs on every path, including the early return for an empty cursor.
			c.close();
		}
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".activities.StoryDetailActivity");
		intent.putExtra("com.seedlabs.json_object", story.toString());
		activity.startActivity(intent);
	}

	/** A child app's skin is selected while it runs. */
	private static boolean isChildApp(Context context) {
		// The app counts as a child app whenever the selected skin differs from the client's event
		// id.
		return !EventApplication.getClientEventID().equals(SeedPreferences.getSelectedSkin(context));
	}

	/**
	 * Synchronized so two threads cannot build the matcher at once. The first call fixes the
	 * authority as the package name.
	 */
	private static synchronized UriMatcher getMatcher(Context context) {
		if (sMatcher == null) {
			String authority = context.getPackageName();
			Resources r = context.getResources();
			UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
			// Data routes use UriCode ordinals as match codes, and the switch in launchClassByUri
			// converts them back with UriCode.fromInt.
			matcher.addURI(authority, r.getString(R.string.data_type_list_path), UriCode.DataTypeList.ordinal());
			matcher.addURI(authority, r.getString(R.string.data_type_list_for_parent_path),
					UriCode.DataTypeListForParent.ordinal());
			matcher.addURI(authority, r.getString(R.string.data_type_embedded_list_path),
					UriCode.DataTypeListEmbedded.ordinal());
			matcher.addURI(authority, r.getString(R.string.event_path), UriCode.Event.ordinal());
			matcher.addURI(authority, r.getString(R.string.event_w_item_info_path),
					UriCode.EventWithItemInfo.ordinal());
			matcher.addURI(authority, r.getString(R.string.item_path), UriCode.Item.ordinal());
			matcher.addURI(authority, r.getString(R.string.subitem_path), UriCode.SubItem.ordinal());
			matcher.addURI(authority, r.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
			matcher.addURI(authority, r.getString(R.string.vendor_item_path), UriCode.VendorItem.ordinal());
			matcher.addURI(authority, r.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
			matcher.addURI(authority, r.getString(R.string.generic_list_item_path),
					UriCode.GenericListItem.ordinal());
			matcher.addURI(authority, r.getString(R.string.story_path), UriCode.Story.ordinal());
			matcher.addURI(authority, r.getString(R.string.event_info_path), UriCode.EventInfo.ordinal());
			matcher.addURI(authority, r.getString(R.string.featured_path), UriCode.Featured.ordinal());
			matcher.addURI(authority, r.getString(R.string.menuitems_submenu_path),
					UriCode.MenuItemsSubMenu.ordinal());
			matcher.addURI(authority, r.getString(R.string.instances_path), UriCode.Instances.ordinal());
			matcher.addURI(authority, r.getString(R.string.instance_path), UriCode.Instance.ordinal());
			matcher.addURI(authority, r.getString(R.string.weather_path), UriCode.Weather.ordinal());
			matcher.addURI(authority, r.getString(R.string.scavenger_hunts_path), UriCode.ScavengerHunts.ordinal());
			matcher.addURI(authority, r.getString(R.string.scavenger_hunt_path), UriCode.ScavengerHunt.ordinal());
			// The navigation patterns are shared with URIBuilder so that built links always match.
			matcher.addURI(authority, URIBuilder.DETAIL_PATH, DETAIL);
			matcher.addURI(authority, URIBuilder.OPEN_URL_PATH, OPEN_URL);
			matcher.addURI(authority, URIBuilder.SOCIAL_LOGIN_PATH, SOCIAL_LOGIN);
			matcher.addURI(authority, ACTION_PATH, ACTION);
			sMatcher = matcher;
		}
		return sMatcher;
	}
}
