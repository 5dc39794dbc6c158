/*
 * Static helpers for an event app, most of them building SQL fragments that together make up a
 * list query for a DataType. The fragments cover table names, joins, WHERE clauses, projections
 * and ORDER BY strings, and each depends on the source number and SeedPreferences flags. A header
 * join from getJoinStringForHeaderData must appear in the same query as the "Header" column added
 * by getListProjectionForDataType and the header sort keys. The same header type must be used for
 * all three, or the query names tables it never joined. Other helpers store favorites through the
 * content provider, schedule or cancel reminder alarms, start background sync tasks, and handle
 * network checks, dialogs, URLs, image scaling and drawable release.
 */
package com.obvavia.renegaderaces.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.asynctasks.UpdateUserDataAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateWeatherAsyncTask;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.ListHeaderType;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.ScheduleCalendarDialogFragment;
import com.obvavia.renegaderaces.holders.FavoriteHolder;
import com.obvavia.renegaderaces.listeners.RemindMeDialogListener;
import com.obvavia.renegaderaces.receivers.EventReminderReceiver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no fields; every method is static and works only from its arguments or the application
 * context returned by EventApplication.getContext().
 */
public class SeedUtils {
	/**
	 * Derives a table name by appending "s" to the enum constant's name, so Event becomes "Events"
	 * and Item becomes "Items"; null and None give null.
	 */
	public static String getTableNameForDataType(DataType dataType) {
		if (dataType != null && dataType != DataType.None) {
			String name = dataType.name();
			return name + "s";
		}

		return null;
	}

	public static String getInfoTableNameForDataType(DataType dataType, int dataTypeSource) {
		// Events whose source has the UseItemInfo flag read their descriptive columns from the
		// Items table instead of Events, so sorting must use the same table as the projection.
		if ((dataType == DataType.Event) && (SeedPreferences.hasFlag(dataType, dataTypeSource, OptionSettingsFlags.UseItemInfo)))
			return getTableNameForDataType(DataType.Item);
		
		return getTableNameForDataType(dataType);
	}

	/**
	 * Builds the join that links a row to the Instances table. Event, VendorItem and SubItem first
	 * join their owning table and take InstanceId from it; every other type takes it from its own
	 * table.
	 */
	public static String getJoinStringForInstanceTable(DataType dataType) {
		if (dataType != null) {
			StringBuilder sbJoin = new StringBuilder();
			String dataTypeTableName = "";

			switch (dataType) {
			// Example: Event yields " JOIN Locations ON Locations._id = Events.LocationID LEFT
			// JOIN Instances ON Locations.InstanceId = Instances._id".
			case Event:
				sbJoin.append(" JOIN Locations ON Locations._id = Events.LocationID");
				dataTypeTableName = "Locations";
				break;
			case VendorItem:
				sbJoin.append(" JOIN Vendors ON VendorItems.VendorID = Vendors._id");
				dataTypeTableName = "Vendors";
				break;
			case SubItem:
				sbJoin.append(" JOIN Items ON SubItems.ItemID = Items._id");
				dataTypeTableName = "Items";
				break;
			default:
				// Reaching this branch with DataType.None gives a null table name, so the method
				// returns null rather than emitting a join against "null".
				dataTypeTableName = SeedUtils.getTableNameForDataType(dataType);
				if (dataTypeTableName != null) {
					break;
				}
				return null;
			}

			// LEFT JOIN keeps rows that have no matching Instances row; the Instances columns are
			// then null instead of the row being dropped.
			sbJoin.append(" LEFT JOIN Instances ON ");
			sbJoin.append(dataTypeTableName);
			sbJoin.append(".InstanceId = Instances._id");

			return sbJoin.toString();
		}
		return null;
	}

	/**
	 * Gives the link-table join for showing children of a parent. Pairs that are not listed, and
	 * null arguments, give an empty string, so the result can always be concatenated.
	 */
	public static String getJoinStringForListQueriesWithParent(DataType dataType, DataType parentType) {
		if (parentType != null && dataType != null) {
			StringBuilder sbJoin = new StringBuilder("");

			switch (dataType) {
			case Event:
				switch (parentType) {
				case Item:
					sbJoin.append(" JOIN Participants ON Events._id = Participants.EventID");
					break;
				case Vendor:
					sbJoin.append(" JOIN VendorParticipants ON Events._id = VendorParticipants.EventID");
					break;
				default:
					break;
				}
				break;
			case Item:
				switch (parentType) {
				case Event:
					sbJoin.append(" JOIN Participants ON Items._id = Participants.ItemID");
					break;
				default:
				break;
				}
				break;
			case Vendor:
				switch (parentType) {
				case Event:
					sbJoin.append(" JOIN VendorParticipants ON Vendors._id = VendorParticipants.VendorID");
					break;
				default:
					break;
				}
			default:
				break;
			}

			return sbJoin.toString();
		}

		return "";
	}
	
	/**
	 * Returns the join that supplies the "Header" column for grouped lists; header types other
	 * than Categories and TimeInterval give an empty string.
	 */
	public static String getJoinStringForHeaderData(ListHeaderType headerType, DataType dataType, String dataTypeTableName, int dataTypeSource) {
		StringBuffer sbJoin = new StringBuffer();

		switch (headerType) {
		case Categories:
			sbJoin.append(" LEFT JOIN TagAssociations ON ");
			sbJoin.append(dataTypeTableName);
			sbJoin.append("._id = TagAssociations.ParentID AND TagAssociations.ParentType = ");
			// The text form of dataType is written straight into the SQL, so it must match how
			// TagAssociations.ParentType values are stored.
			sbJoin.append(dataType);
			sbJoin.append(" LEFT JOIN Tags ON TagAssociations.TagID = Tags._id");
			break;
		case TimeInterval:
			if (dataType == DataType.Event) {
				// Places each event in the interval where StartDate <= event start < EndDate. An
				// event starting exactly at an interval's EndDate therefore falls into the next
				// interval.
				sbJoin.append(" LEFT JOIN TimeIntervals ON Events.StartDate >= TimeIntervals.StartDate");
				sbJoin.append(" AND Events.StartDate < TimeIntervals.EndDate");
				// Intervals with InstanceId 0 apply to every source; others only to the matching
				// dataTypeSource.
				sbJoin.append(" AND (TimeIntervals.InstanceId = 0 OR TimeIntervals.InstanceId = "+dataTypeSource+")");
			}
			break;
		default:
			break;			
		}

		return sbJoin.toString();
	}

	/**
	 * Builds the filter that pairs with getJoinStringForListQueriesWithParent. Example: Event with
	 * parent Item and id 42 gives "Participants.ItemID = 42".
	 */
	public static String getWhereClauseForListQueriesWithParent(DataType dataType, DataType parentType, int parentId) {
		StringBuilder sbWhere = new StringBuilder();

		switch (dataType) {
		case Event:
			switch (parentType) {
			case Item:
				sbWhere.append("Participants.ItemID = ");
				sbWhere.append(parentId);
				break;
			case Vendor:
				sbWhere.append("VendorParticipants.VendorID = ");
				sbWhere.append(parentId);
				break;
			default:
				break;
			}
			break;
		case SubItem:
			switch (parentType) {
			case Item:
				sbWhere.append("SubItems.ItemID = ");
				sbWhere.append(parentId);
				break;
			default:
				break;
			}
			break;
		case VendorItem:
			switch (parentType) {
			case Vendor:
				sbWhere.append("VendorItems.VendorID = ");
				sbWhere.append(parentId);
				break;
			default:
				break;
			}
			break;
		case Item:
			switch (parentType) {
			case Event:
				sbWhere.append("Participants.EventID = ");
				sbWhere.append(parentId);
				break;
			default:
				break;
			}
			break;
		case Vendor:
			switch (parentType) {
			case Event:
				sbWhere.append("VendorParticipants.EventID = ");
				sbWhere.append(parentId);
				break;
			default:
				break;
			}
			break;
		// List rows carry their parent directly, so no join is needed; the parent type's text form
		// and the id are both matched.
		case List:
			sbWhere.append("Lists.ParentType = ");
			sbWhere.append(parentType);
			sbWhere.append(" AND Lists.ParentId = ");
			sbWhere.append(parentId);
			break;
		default:
			break;
		}

		// An empty builder means no case matched. The method prints a stack trace and returns null
		// instead of throwing, so callers must handle null.
		if (sbWhere.length() == 0) {
			Exception x = new Exception("Not supported:  Child lists of type " + dataType + " with parent type " + parentType + ".  Please check that the data is set up correctly.");
			x.printStackTrace();
			return null;
		}

		return sbWhere.toString();
	}

	public static String[] getListProjectionForDataType(Resources res, SeedPreferences settings, DataType dataType, int dataTypeSource) {
		return getListProjectionForDataType(res, settings, dataType, dataTypeSource, false);
	}

	/**
	 * Assembles the SELECT column list in a fixed order: the type's base array from resources,
	 * then Favorite, Vote and Rating, then the totals columns, then the optional Header.
	 * Unsupported types return null before any flags are applied.
	 */
	public static String[] getListProjectionForDataType(Resources res, SeedPreferences settings, DataType dataType, int dataTypeSource, boolean omitHeaders) {
		String[] projection = null;
		Boolean useItemInfo = false;
		// All flags are read for the given source before the switch, so each column group depends
		// only on these preference lookups.
		useItemInfo =  SeedPreferences.hasFlag(dataType, dataTypeSource, OptionSettingsFlags.UseItemInfo);
		
		Boolean favoritesEnabled = SeedPreferences.hasFlag(dataType, dataTypeSource, UserDataFlags.FavoritesEnabled);
		Boolean ratingsEnabled = SeedPreferences.hasFlag(dataType, dataTypeSource, UserDataFlags.RatingsEnabled);
		Boolean totalFavoritesEnabled = SeedPreferences.hasFlag(dataType, dataTypeSource, UserDataFlags.TotalFavoritesEnabled);
		Boolean totalVotesEnabled = SeedPreferences.hasFlag(dataType, dataTypeSource, UserDataFlags.TotalVotesEnabled);
		Boolean avgRatingEnabled = SeedPreferences.hasFlag(dataType, dataTypeSource, UserDataFlags.AvgRatingEnabled);
		Boolean votesEnabled = SeedPreferences.hasFlag(dataType, dataTypeSource, UserDataFlags.VotesEnabled);

		switch (dataType) {
		case Event:
			if (useItemInfo) {
				projection = res.getStringArray(R.array.events_w_item_info_projection);	
			} else {
				projection = res.getStringArray(R.array.events_projection);	
			}
			
			break;
		case SubItem:
			projection = res.getStringArray(R.array.subitems_projection);
			break;
		case VendorItem:
			projection = res.getStringArray(R.array.vendor_items_projection);
			break;
		case Item:
			projection = res.getStringArray(R.array.items_projection);
			break;
		case Vendor:
			projection = res.getStringArray(R.array.vendors_projection);
			break;
		case List:
			projection = res.getStringArray(R.array.generic_list_projection);
			break;
		case Sponsor:
			projection = res.getStringArray(R.array.sponsors_projection);
			break;
		default:
			return null;
		}

		if (favoritesEnabled) {
			// IFNULL turns a missing UserData row into 0, and the > 0 test reduces any positive
			// count to 1. The query must LEFT JOIN UserData for this column to resolve.
			projection = ArrayUtils.concat(projection, new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
		}
		
		if (votesEnabled) {
				projection = ArrayUtils.concat(projection, new String[] { "IFNULL(UserData.Vote > 0, 0) AS Vote" });
		}
		
		if (ratingsEnabled) {
			projection = ArrayUtils.concat(projection, new String[] { "IFNULL(UserData.Rating, 0) AS Rating" });
		}

		// The five totals columns are added as one block whenever any one of the three totals
		// flags is set.
		if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
			String[] comtotalsDataProjection = { "UserDataTotals.ParentID AS ParentID","UserDataTotals.ParentType AS ParentType", 
												 "UserDataTotals.TotalFavorites AS TotalFavorites","UserDataTotals.TotalVotes AS TotalVotes",
												 "UserDataTotals.AverageRating AS AverageRating" };
			
			projection = ArrayUtils.concat(projection, comtotalsDataProjection);
		}

		if (!omitHeaders) {
			// Get the header type:
			ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeSource);
	
			// The alias "Header" is the name that getListSortForDataType sorts on. Tags or
			// TimeIntervals must be joined through getJoinStringForHeaderData.
			switch (headerType) {
			case Categories:
				projection = ArrayUtils.concat(projection, new String[] { "Tags.Name AS Header" });
				break;
			case TimeInterval:
				projection = ArrayUtils.concat(projection, new String[] { "TimeIntervals.Name AS Header" });
				break;
			default:
				break;
			}
		}

		return projection;
	}

	public static String getListSortForDataType(SeedPreferences settings, DataType dataType, int dataTypeSource) {
		return getListSortForDataType(settings, dataType, dataTypeSource, false);
	}

	/**
	 * Example: an Event list with Categories headers and no UseItemInfo gives
	 * "TagAssociations.SortID, Header, Events.StartDate, Events.SortID, Events.Name". With
	 * UseItemInfo the last two keys use Items instead.
	 */
	public static String getListSortForDataType(SeedPreferences settings, DataType dataType, int dataTypeSource, boolean omitHeaders) {
		StringBuffer sbSort = new StringBuffer();
		String pluralizedTableName = SeedUtils.getInfoTableNameForDataType(dataType, dataTypeSource);
		ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeSource);

		// Sorting by the header keys first keeps rows with the same header next to each other, so
		// headers can be drawn between groups. omitHeaders must match the value passed to
		// getListProjectionForDataType, or "Header" is not a selected column.
		if ((headerType != ListHeaderType.None) && !omitHeaders) {
			switch (headerType) {
			case Categories:
				sbSort.append("TagAssociations.SortID, ");
				break;
			case TimeInterval:
				sbSort.append("TimeIntervals.StartDate, ");
				break;
			default:
				break;
			}

			sbSort.append("Header");
			sbSort.append(", ");
		}

		if (dataType == DataType.Event) {
			sbSort.append("Events.StartDate, ");
		}

		sbSort.append(pluralizedTableName);
		sbSort.append(".SortID, ");
		sbSort.append(pluralizedTableName);
		sbSort.append(".Name");

		return sbSort.toString();
	}
	
	/**
	 * Projects a coordinate onto map pixels. Latitude is scaled across the width and longitude
	 * across the height, and both axes are inverted: latitude minLat maps to x = MapWidth and
	 * maxLat to x = 0. Example: width 1000 with latitude halfway between the bounds gives x = 500.
	 * Equal min and max bounds divide by zero.
	 */
	public static PointF GPSToMap(double latitude, double longitude, double minLat, double minLon, double maxLat, double maxLon, long MapWidth, long MapHeight, String SkewX, String SkewY){
		// Latitude is used for the x calculation, longitude for the y calculation
		double x=MapWidth-(((latitude-minLat)/(maxLat-minLat))*MapWidth);
		double y=MapHeight-(((longitude-minLon)/(maxLon-minLon))*MapHeight);
	    // A fixed linear shear is applied to the inverted coordinates before the per-map offsets.
	    Double finalx=x+0.434026*y-(0.18)*(x-100);
	    Double finaly=0.99*y;
	    
	    MathEval me = new MathEval();
	    
	    // SkewX and SkewY are expression strings evaluated by MathEval, and each result is added
	    // as a pixel offset.
	    Double finaly1=finaly+me.evaluate(SkewY);
	    Double finalx1=finalx+me.evaluate(SkewX);
	    
		return new PointF(finalx1.floatValue(),finaly1.floatValue());
	}
	
	public static boolean isIntentAvailable(Context context, String action) {
		return isIntentAvailable(context, action, null);
	}
	
	/**
	 * Returns true when at least one activity can handle the action, optionally with a data URI.
	 * MATCH_DEFAULT_ONLY limits the check to activities that startActivity could pick for an
	 * implicit intent.
	 */
	public static boolean isIntentAvailable(Context context, String action, String dataURL) {
		final PackageManager packageManager = context.getPackageManager();
		Intent intent;
		
		if (!StringUtils.isNullOrEmpty(dataURL)) {
			intent = new Intent(action, Uri.parse(dataURL));
		} else {
			intent = new Intent(action);
		}
		List<ResolveInfo> resolvedIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolvedIntentActivities.size() > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception is printed and ends the copy
	 * early with no error passed to the caller. Neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    final int buffer_size=1024;
	    try
	    {
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    }
	}
	
	/**
	 * No active network gives false; a connection that is still being set up counts as connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		if (netInfo == null) 
		    return false;
		return netInfo.isConnectedOrConnecting(); 
	}

	public static int getScaledPixels(int dip, Context context) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 9 dp at density 1.5
		// gives 13.5 + 0.5 = 14.
		return (int) (dip * SCALE + 0.5f);
	}

	/**
	 * Scales a size given for mdpi skin art. Densities 1 and 2 keep the value, and 1.5 and 0.75
	 * both give 75 percent. Any other density halves the value and then multiplies by the density.
	 * Example: 100 at density 3 gives 50 * 3 = 150.
	 */
	public static int getScaledSkinDimension(int mdpiDimension, Context context) {
		int ret = mdpiDimension;
		final float SCALE = context.getResources().getDisplayMetrics().density;

		if (SCALE == 1 || SCALE == 2) {
			return ret;
		} else if (SCALE == 1.5 || SCALE == 0.75) {
			return (int) (mdpiDimension * 0.75f);
		} else {
			mdpiDimension = (int) (mdpiDimension / 2f);
			return (int) (mdpiDimension * SCALE);
		}
	}

	/**
	 * The Drawable's intrinsic size goes through the skin scaling and then the dp-to-pixel
	 * conversion. Example: width 40 at density 2 stays 40 and becomes 80 pixels. left and top stay
	 * 0.
	 */
	public static Rect getScaledRectFromDrawable(Drawable d) {
		Rect rect = new Rect();
		rect.right = getScaledPixels(getScaledSkinDimension(d.getIntrinsicWidth(), EventApplication.getContext()),
				EventApplication.getContext());
		rect.bottom = getScaledPixels(getScaledSkinDimension(d.getIntrinsicHeight(), EventApplication.getContext()),
				EventApplication.getContext());

		return rect;
	}

	// Decodes the image with a power-of-two sample size so that neither side exceeds len
	public static Bitmap getScaledBitmap(Context context, Uri imgUri, int len) {
		Bitmap result = null;
		AssetFileDescriptor fd = null;
		try {
			fd = context.getContentResolver().openAssetFileDescriptor(imgUri, "r");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
			// are loaded, so the size is known before memory is committed.
			BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);
			// Images that already fit within len on both sides decode at full size.
			int scale = 1;

			if (opt.outHeight > len || opt.outWidth > len) {
				// Example: a 4000x3000 image with len 1000 gives x = 1000/4000 = 0.25, log base
				// 0.5 of 0.25 = 2, so scale = 2^2 = 4 and the image decodes at 1000x750. The
				// exponent is rounded up to an integer, so scale is always a power of two.
				double x = ((double) len) / (opt.outHeight > opt.outWidth ? opt.outHeight : opt.outWidth);
				x = (Math.log(x) / Math.log(0.5));
				x = (int) Math.ceil(x);
				double y = Math.pow(2.0, x);

				scale = (int) y;
			}

			// A fresh Options object is used so that inJustDecodeBounds is not carried into the
			// real decode.
			BitmapFactory.Options opt0 = new BitmapFactory.Options();
			opt0.inSampleSize = scale;
			result = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt0);
		} catch (FileNotFoundException e) {

		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns the total PointValue over all ScavengerItems, or -1 when the cursor has no row. The
	 * raw SELECT is passed as the selection argument to the provider at the sql_uri address built
	 * for this package.
	 */
	public static int getScavengerSum() {
		int scavengerSum = -1;
		String selectionStatement = "SELECT sum(PointValue) AS Sum FROM ScavengerItems";

		Context context = EventApplication.getContext();
		Resources res = context.getResources();

		Cursor c = context.getContentResolver().query(Uri.parse(String.format(res.getString(R.string.sql_uri), context.getPackageName())), null, selectionStatement, null, null);

		if (c.moveToFirst()) {
			scavengerSum = c.getInt(c.getColumnIndex("Sum"));
		}

		c.close();

		return scavengerSum;
	}
	
	/**
	 * Schedules a wake-up broadcast to EventReminderReceiver before dateTime, which is in epoch
	 * milliseconds. A value of zero or below means 15 minutes, so the alarm fires 15 * 60 * 1000 =
	 * 900000 ms early.
	 */
	public static void setAlarm(long id, long dateTime, int minutesBefore) {
		// Default to 15 minutes
		int _minutesBefore = minutesBefore;
		if (minutesBefore <= 0) {
			_minutesBefore = 15;
		}

		// Get the context
		Context context = EventApplication.getContext();

		// Get the AlarmManager Service
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Create an Intent to broadcast to the EventReminderReceiver
		Intent mNotificationReceiverIntent = new Intent(context, EventReminderReceiver.class);

		// Add the event id
		mNotificationReceiverIntent.putExtra("com.seedlabs.id", id);

		// Create a PendingIntent to be triggered when the alarm goes off
		PendingIntent mNotificationReceiverPendingIntent = PendingIntent.getBroadcast(context, safeLongToInt(id), mNotificationReceiverIntent, PendingIntent.FLAG_ONE_SHOT);

		// Set the alarm
		am.set(AlarmManager.RTC_WAKEUP, (dateTime - (_minutesBefore*60*1000)), mNotificationReceiverPendingIntent);
	}
	
	/**
	 * Rebuilds a PendingIntent that matches the one setAlarm registered, so AlarmManager can find
	 * and drop that alarm. Exceptions from cancel are swallowed.
	 */
	public static void cancelAlarm(long id) {
		// Get the context
		Context context = EventApplication.getContext();

		// Get the AlarmManager Service
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Create an Intent to broadcast to the EventReminderReceiver
		Intent mNotificationReceiverIntent = new Intent(context, EventReminderReceiver.class);

		// Add the event id
		mNotificationReceiverIntent.putExtra("com.seedlabs.id", id);

		// Use the same request code as setAlarm so the PendingIntent matches
		PendingIntent mNotificationReceiverPendingIntent = PendingIntent.getBroadcast(context, (int) id, mNotificationReceiverIntent, PendingIntent.FLAG_ONE_SHOT );

		
		try {
			mAlarmManager.cancel(mNotificationReceiverPendingIntent);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Walks the tree depth first, clearing each background's callback so the Drawable no longer
	 * refers to its View. Children are handled before their parent's children are removed.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws; its children come from its
		// adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try{
			((ViewGroup) view).removeAllViews();
			}
			catch(UnsupportedOperationException e){
	        // Some ViewGroups don't support the removeAllViews operation
			}
		}
	}
	
	/**
	 * Throws instead of letting the cast wrap around. Example: 2147483648 is rejected, while (int)
	 * would give -2147483648.
	 */
	public static int safeLongToInt(long l) {
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int) l;
	}
	
	public static void launchUrl(Context context, String urlString) {
		launchUrl(context, urlString, "text/html", 0);
	}
	
	public static void launchUrl(Context context, String urlString, int flags) {
		launchUrl(context, urlString, "text/html", flags);
	}
	
	public static void launchUrl(Context context, String link, String contentType, int flags) {
		if(!SeedUtils.isConnected(context)) {
			SeedUtils.showNoConnectionDialog(context);
			return;
		}
		
		if (!StringUtils.isNullOrEmpty(link)) {
			String code = "UTF-8";
			String urlString = link;
			try {
				urlString = URLDecoder.decode(link, code );
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
				urlString = "http://" + urlString; 
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			
			if (!StringUtils.isNullOrEmpty(contentType)) {
				i.setDataAndType(Uri.parse(urlString), contentType);
			} else {
				i.setData(Uri.parse(urlString));
			}

			// Zero leaves the intent's flags unchanged; a positive value replaces them entirely
			// instead of adding to them.
			if (flags > 0) {
				i.setFlags(flags);
			}
				
			try {
				context.startActivity(i);
			} catch (Exception e) {
				String noAppsText = "No apps were found that can open:  ";
				// When no activity starts, the toast shows the original link from its last slash
				// onward, or the whole link if it has no slash. Example: ".../files/menu.pdf"
				// shows "/menu.pdf".
				String badurl = link.substring(Math.max(0, link.lastIndexOf("/")));
				String total = noAppsText + badurl;
	
				Toast.makeText(context, total, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Offers a reminder only for events and only when the context is a BaseFragmentActivity, which
	 * supplies the support fragment manager. Alarm reminders take precedence, and the calendar
	 * dialog is offered only when reminders are off. Both preference switches default to true when
	 * unset.
	 */
	public static void setReminder(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int typeSource) {
		Resources res = context.getResources();

		if (dataType == DataType.Event) {
			if (!(context instanceof BaseFragmentActivity)) {
				return;	
			}

			if (SeedPreferences.hasFlag(DataType.Event, typeSource, OptionSettingsFlags.RemindersEnabled) && settings.getBoolean("alerts_reminders", true)) {
					ScheduleAlarmDialogFragment newFragment = ScheduleAlarmDialogFragment.newInstance(res.getString(R.string.remind_me_dialog_title), res.getString(R.string.remind_me_dialog_message), res.getString(R.string.remind_me_dialog_positive), res.getString(R.string.remind_me_dialog_negative));
					newFragment.setOnDialogSelectedListener(new RemindMeDialogListener(context, settings));
					newFragment.setAlertData(holder.id, holder.startTime);
					newFragment.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialog");
			} else if (SeedPreferences.hasFlag(DataType.Event, typeSource, OptionSettingsFlags.CalendarItemsEnabled) && settings.getBoolean("alerts_calendar", true)) {
				ScheduleCalendarDialogFragment newFragment = ScheduleCalendarDialogFragment.newInstance(res.getString(R.string.calendar_dialog_title), res.getString(R.string.calendar_dialog_message), res.getString(R.string.calendar_dialog_positive), res.getString(R.string.calendar_dialog_negative));
				newFragment.setOnDialogSelectedListener(new RemindMeDialogListener(context, settings));
				newFragment.setCalendarData(holder.id, holder.startTime, holder.endTime, holder.name, holder.description, holder.location);
				newFragment.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialog");
			}
		}
	}
	
	/**
	 * Checks the same flags and preferences as setReminder, so an alarm is cancelled only when
	 * reminders would have created one.
	 */
	public static void removeReminder(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int typeSource) {
		if (dataType == DataType.Event) {
			if (SeedPreferences.hasFlag(DataType.Event, typeSource, OptionSettingsFlags.RemindersEnabled) && settings.getBoolean("alerts_reminders", true)) {
				SeedUtils.cancelAlarm(holder.id);
			} else if (SeedPreferences.hasFlag(DataType.Event, typeSource, OptionSettingsFlags.CalendarItemsEnabled) && settings.getBoolean("alerts_calendar", true)) {
				// TODO: Delete Calendar reminder here
			}
		}
	}
	
	/**
	 * Requires a positive holder id; otherwise it prints a stack trace and changes nothing. The
	 * favorite is stored before the reminder dialog opens, and the server update task starts only
	 * when totals are enabled for the type.
	 */
	public static void addAsFavorite(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int typeSource) {
		if(holder.id <= 0) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("User data not submitted; parentID is unknown.");
			messageBuilder.append("  Call setParentId() on this control or pass a valid parentId into the constructor.");
			Exception exception = new Exception(messageBuilder.toString());
			exception.printStackTrace();
		} else {
			SeedUtils.addFavorite(context, holder.id, dataType);
			setReminder(context, settings, holder, dataType, typeSource);
			
			// only submit to server if total favorites are enabled for this type
			if(SeedPreferences.hasFlag(dataType, typeSource, UserDataFlags.TotalFavoritesEnabled)) {
				UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(context, holder.id, dataType);
			    mDynamoDBTask.execute();
			}
		}
	}
	
	/**
	 * Mirrors addAsFavorite: a positive id is required, the favorite is cleared before its
	 * reminder is removed, and the server task depends on the same flag.
	 */
	public static void removeFromFavorites(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int typeSource) {
		if(holder.id <= 0) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("User data not submitted; parentID is unknown.");
			messageBuilder.append("  Call setParentId() on this control or pass a valid parentId into the constructor.");
			Exception exception = new Exception(messageBuilder.toString());
			exception.printStackTrace();
		} else {
			SeedUtils.deleteFavorite(context, holder.id, dataType);
			removeReminder(context, settings, holder, dataType, typeSource);

			// only submit to server if total favorites are enabled for this type
			if(SeedPreferences.hasFlag(dataType, typeSource, UserDataFlags.TotalFavoritesEnabled)) {
				UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(context, holder.id, dataType);
			    mDynamoDBTask.execute();
			}
		}
	}
	
	/**
	 * Performs an update-or-insert. The row addressed by the parent id and type is updated, and a
	 * new row is inserted only when no row changed, so each parent keeps one UserData row.
	 */
	public static void addFavorite(Context appContext, long parentID, DataType parentType) {
		Resources res = appContext.getResources();

		// Build URI
		String _uri = String.format(res.getString(R.string.userdata_uri), appContext.getPackageName(), parentID, parentType.toInt());
		Uri uri = Uri.parse(_uri);

		ContentValues cv = new ContentValues();
		cv.put("ParentID", parentID);
		cv.put("ParentType", parentType.toInt());
		cv.put("Favorite", 1);

		int updated = appContext.getContentResolver().update(uri, cv, null, null);

		if (updated == 0) {
			appContext.getContentResolver().insert(uri, cv);
		}
		
		// The sync task runs after every local change, whether the row was updated or inserted.
		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(appContext, parentID, parentType);
	    mDynamoDBTask.execute();
	}
	
	/**
	 * Clears the flag by writing Favorite 0 instead of deleting the row. A parent with no row gets
	 * a new row with Favorite 0.
	 */
	public static void deleteFavorite(Context appContext, long parentID, DataType parentType) {
		Resources res = appContext.getResources();

		// Build URI
		String _uri = String.format(res.getString(R.string.userdata_uri), appContext.getPackageName(), parentID, parentType);
		Uri uri = Uri.parse(_uri);

		ContentValues cv = new ContentValues();
		cv.put("ParentID", parentID);
		cv.put("ParentType", parentType.toInt());
		cv.put("Favorite", 0);

		// Set Params
		int updated = appContext.getContentResolver().update(uri, cv, null, null);

		if (updated == 0) {
			appContext.getContentResolver().insert(uri, cv);
		}
		
		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(appContext, parentID, parentType);
	    mDynamoDBTask.execute();
	}
	
	public static String MD5_Hash(String s) { 
		MessageDigest m = null;
		 
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
				
		m.update(s.getBytes());
		// Sign 1 makes BigInteger read the digest bytes as a positive number before converting to
		// hexadecimal. getBytes uses the platform default charset.
		return new BigInteger(1, m.digest()).toString(16);
	}
	
	/**
	 * Builds a fresh dialog with one neutral OK button that only dismisses, and shows it on the
	 * given context.
	 */
	public static void showNoConnectionDialog(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("No Network Available");
		alertDialog.setMessage("It appears you are not connected to a network. Please check your network settings and try again.");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		} 
	}); 
		// Set the Icon for the Dialog
	alertDialog.setIcon(R.drawable.icon);
	if (!alertDialog.isShowing())
		alertDialog.show();
	}
	
	/**
	 * Returns the same dialog as showNoConnectionDialog without showing it, so the caller decides
	 * when to call show().
	 */
	public static AlertDialog getNoConnectionDialog(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("No Network Available");
		alertDialog.setMessage("It appears you are not connected to a network. Please check your network settings and try again.");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK" , new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	    } 
	}); 
		// Set the Icon for the Dialog
		alertDialog.setIcon(R.drawable.icon);
		
		return alertDialog;
	}
	
	/**
	 * A null button label becomes "OK"; a null title or message is passed to the dialog as is.
	 */
	public static void showGenericDialog(Context context, String title, String message, String button) {
		if (button == null) {
			button = "OK";
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		} 
	}); 
		// Set the Icon for the Dialog
	alertDialog.setIcon(R.drawable.icon);
	if (!alertDialog.isShowing())
		alertDialog.show();
	}

	
	public static void checkForConnection(Context context) {
		if (!SeedUtils.isConnected(context)) {
			showNoConnectionDialog(context);
		}
	}
	
	/**
	 * Uses the cursor's TimeZone column when present and non-empty, and the device's default zone
	 * otherwise. TimeZone.getTimeZone returns GMT for an ID it does not recognize, so that case
	 * yields GMT, not the default.
	 */
	public static TimeZone getTimeZoneFromCursor(Cursor cursor) {
		TimeZone timeZone = null;
    	int columnIndex = cursor.getColumnIndex("TimeZone");
    	
    	if(columnIndex != -1) {
	    	String timeZoneString = cursor.getString(columnIndex);
	    	
	    	if(!(StringUtils.isNullOrEmpty(timeZoneString))) {
	    		timeZone = TimeZone.getTimeZone(timeZoneString);	
	    	}
    	}
    	
    	if(timeZone == null) {
    		timeZone = TimeZone.getDefault();
    	}
    	
    	return timeZone;
	}
	public static void downloadWeather(Context appContext,SeedPreferences settings){
		// The feed path is made by joining strings directly, so the stored CloudDirectory must
		// already end with a separator.
		String cloudDirectory = settings.getString("CloudDirectory", "");
		String xmlPath = cloudDirectory + "Feeds/weather.xml";
		
		// Download new Weather and update Weather Data
    	UpdateWeatherAsyncTask updateWeatherTask = new UpdateWeatherAsyncTask();
    	updateWeatherTask.execute(xmlPath);
	}
	
}
