/*
 * Serves the app's event data from a per-skin SQLite database through content URIs. onCreate maps
 * each path pattern from string resources to a UriCode ordinal. Then query, insert, delete, update
 * and applyBatch all start the same way: they work out the database file name from the selected
 * skin and the database version, and reopen mOpenHelper if the open file differs. Each method then
 * switches on the UriCode to build its SQL. Queries assemble their FROM and WHERE text from path
 * segments and from per-data-type flags in SeedPreferences. Writes notify the content resolver so
 * registered cursors refresh.
 */
package com.obvavia.renegaderaces.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.data.DBHelper;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DetailSettingsFlags;
import com.obvavia.renegaderaces.enums.ListHeaderType;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UriCode;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Every data entry point is synchronized on the provider instance, so the check-and-swap of
 * mOpenHelper and the work done on the database it opens never interleave between threads calling
 * this provider. getType and onCreate are not synchronized.
 */
@SuppressWarnings("ucd")
public class EventContentProvider extends ContentProvider {

	/**
	 * Helper for the database of the currently selected skin. onCreate creates it first. Each data
	 * method replaces it, after closing the old one, whenever the expected file name no longer
	 * matches getDBName(). A reference to the helper should therefore never be kept across calls.
	 */
	private DBHelper mOpenHelper;
	/**
	 * Built once in onCreate and read by every method; match codes are UriCode ordinals, decoded
	 * back with UriCode.fromInt.
	 */
	private UriMatcher mURIMatcher;

	private static final String TAG = LogUtils
			.makeLogTag(EventContentProvider.class);

	/**
	 * Registers each path pattern under the one authority, with the pattern text taken from string
	 * resources and the enum ordinal as the match code. Reordering the UriCode constants changes
	 * every code. query, getType, delete and update read path segments by fixed position, such as
	 * get(1) or get(3), so an edit to any of these resource patterns must keep the segment
	 * positions those methods expect.
	 */
	@SuppressWarnings({ "ucd", "deprecation" })
	private UriMatcher buildUriMatcher(Resources r) {

		// Any URI not added below matches as NO_MATCH, and that value is decoded by
		// UriCode.fromInt like any other code.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.ads_path), UriCode.Ads.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.assets_path), UriCode.Assets.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.asset_path), UriCode.Asset.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.beacon_path), UriCode.Beacon.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.beacon_times_path),
				UriCode.BeaconTimes.ordinal());

		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.beacon_groups_path),
				UriCode.BeaconGroups.ordinal());

		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.beacon_logs_path),
				UriCode.BeaconLogs.ordinal());

		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.beacon_logs_groups_path),
				UriCode.BeaconLogsGroups.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.data_type_list_path),
				UriCode.DataTypeList.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.data_type_list_for_parent_path),
				UriCode.DataTypeListForParent.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.data_type_embedded_list_path),
				UriCode.DataTypeListEmbedded.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.detail_content_controls_path),
				UriCode.DetailContentControls.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.event_info_path),
				UriCode.EventInfo.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.event_path), UriCode.Event.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.event_w_item_info_path),
				UriCode.EventWithItemInfo.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.featured_path), UriCode.Featured.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.feedinator_path),
				UriCode.Feedinator.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.feeds_path), UriCode.Feeds.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.feed_type_path), UriCode.FeedType.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.game_types_path),
				UriCode.GameTypes.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.generic_list_item_path),
				UriCode.GenericListItem.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.instances_path),
				UriCode.Instances.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.instance_path), UriCode.Instance.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.item_path), UriCode.Item.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.links_path), UriCode.Links.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.locations_path),
				UriCode.Locations.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.menuitems_path),
				UriCode.MenuItems.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.menuitems_submenu_path),
				UriCode.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.menuitems_sliding_path),
				UriCode.MenuItemsSliding.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.note_path), UriCode.Note.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.push_topic_path),
				UriCode.PushMessageTopics.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.scavenger_hunts_path),
				UriCode.ScavengerHunts.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.scavenger_hunt_path),
				UriCode.ScavengerHunt.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.scavenger_list_path),
				UriCode.ScavengerList.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.scavenger_item_path),
				UriCode.ScavengerItem.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.settings_path), UriCode.Settings.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.sql_path), UriCode.Sql.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.stories_path), UriCode.Stories.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.story_path), UriCode.Story.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.subitem_path), UriCode.SubItem.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.ticker_path), UriCode.Ticker.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.tiled_map_path),
				UriCode.TiledMap.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.tiled_map_annotations_path),
				UriCode.TiledMapAnnotations.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.tiled_map_flags_path),
				UriCode.TiledMapFlags.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.tiled_map_layers_path),
				UriCode.TiledMapLayers.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.tiled_map_layer_path),
				UriCode.TiledMapLayer.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.tiled_map_search_path),
				UriCode.TiledMapSearch.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.time_intervals_path),
				UriCode.TimeIntervals.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.times_path), UriCode.Times.ordinal());
		// This pattern and the timespan pattern on the next line both register the Timespan code,
		// so query handles either one with the Timespan case and its segment positions.
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.times_associations_path),
				UriCode.Timespan.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.timespan_path), UriCode.Timespan.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.timespan_for_parent_path),
				UriCode.TimespanForParent.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.userdata_path), UriCode.UserData.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.userdata_totals_path),
				UriCode.UserDataTotals.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.vendor_item_path),
				UriCode.VendorItem.ordinal());
		matcher.addURI("com.obvavia.renegaderaces",
				r.getString(R.string.weather_path), UriCode.Weather.ordinal());
		return matcher;
	}

	/**
	 * Picks the database for the skin stored in preferences at start-up. Every data method repeats
	 * this choice, so a later change of skin or version takes effect on the next call.
	 */
	@SuppressWarnings({ "ucd", "deprecation" })
	@Override
	public boolean onCreate() {

		mURIMatcher = buildUriMatcher(getContext().getResources());
		String selectedSkin = SeedPreferences
				.getSelectedSkin(getContext());

		// Only the client's own database is versioned
		if (selectedSkin.equals(EventApplication.getClientEventID()))
			mOpenHelper = new DBHelper(getContext(), selectedSkin,
					EventApplication.getDatabaseVersion(getContext()));
		else
			mOpenHelper = new DBHelper(getContext(), selectedSkin);
		// Returning true tells the platform the provider loaded.
		return true;
	}

	/**
	 * Builds one SELECT per UriCode with SQLiteQueryBuilder. The case-specific FROM text goes to
	 * setTables and the URI-derived filter goes to appendWhere. The caller's projection,
	 * selection, selectionArgs and sortOrder are then merged by qb.query, so the caller's
	 * selection is ANDed onto the URI filter. The Sql code is different: it takes the selection as
	 * a complete raw statement.
	 */
	@SuppressWarnings({ "deprecation", "ucd" })
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Log.v(TAG,
				"query(uri=" + uri + ", proj=" + Arrays.toString(projection)
						+ ") Selection = " + selection);

		// Only GameTypes and ScavengerHunts set a GROUP BY; every other case leaves it null, so no
		// grouping is applied.
		String groupBy = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		String selectedSkin = SeedPreferences
				.getSelectedSkin(getContext());
		// These per-skin settings are read later for the list header type and for the
		// HidePastEvents filter.
		SeedPreferences settings = SeedPreferences.getSettings(getContext(),
				selectedSkin);

		String databaseName = null;

		// Any skin other than the client event ID counts as a child skin, and child skins always
		// use an unversioned database file.
		boolean isChildSkin = !selectedSkin
				.equals(EventApplication.getClientEventID());

		// Worked example: for skin abc with version 7, the client's own skin expects abc_7.sqlite.
		// A child skin, or a version of -100, expects abc.sqlite. The name is compared
		// case-insensitively below.
		if (isChildSkin
				|| EventApplication.getDatabaseVersion(getContext()) == -100)
			databaseName = String.format("%1$s.sqlite", selectedSkin);
		else
			databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin,
					EventApplication.getDatabaseVersion(getContext()));

		// Now that we have our database version number,
		// if it isn't the one currently open, swap it out.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)) {
			// The old helper is closed before the field is overwritten, so no open helper is left
			// unreferenced. The new helper gets a version argument only for the client's own skin,
			// which matches the naming rule above.
			mOpenHelper.close();
			if (isChildSkin)
				mOpenHelper = new DBHelper(getContext(), selectedSkin);
			else
				mOpenHelper = new DBHelper(getContext(), selectedSkin,
						EventApplication.getDatabaseVersion(getContext()));
		}

		// Queries only read, so a readable database is enough; the other entry points ask for a
		// writable one.
		SQLiteDatabase atomicDB = mOpenHelper.getReadableDatabase();
		Cursor c = null;
		if (uriCode == UriCode.Sql) {
			try {
				// The selection string is the entire statement and selectionArgs, projection and
				// sortOrder are ignored here. A failing statement is logged and c stays null, so
				// the caller receives null rather than an exception.
				c = atomicDB.rawQuery(selection, null);
			} catch (Exception e) {
				LogUtils.LOGW(TAG, e.getMessage());
			}
		} else {
			// These defaults matter only for the parent-scoped codes, which overwrite them from
			// segments 7 and 9.
			int parentID = 0;
			DataType parentType = DataType.None;

			switch (uriCode) {
			case Ads:
				qb.setTables("Ads");
				// Segment 1 is the instance ID; rows with InstanceID 0 are returned for every
				// instance.
				qb.appendWhere("Ads.InstanceID = "
						+ uri.getPathSegments().get(1)
						+ " OR Ads.InstanceID = 0");
				break;

			// Segment layout for all three list codes: 1 is the instance, 3 the DataType number, 5
			// the data type index, and for the parent variants 7 the parent DataType and 9 the
			// parent ID. Integer.valueOf throws NumberFormatException on a non-numeric segment.
			case DataTypeList:
			case DataTypeListForParent:
			case DataTypeListEmbedded: {

				int instance = Integer.valueOf(uri.getPathSegments().get(1));

				DataType dataType = DataType.fromInt(Integer.valueOf(uri
						.getPathSegments().get(3)));
				int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));
				String table = SeedUtils.getTableNameForDataType(dataType);

				StringBuilder from = new StringBuilder(table);

				DataType imageDataType;
				String imageTable;

				// If this query refers to the Event table, and is using the
				// "UseItemInfo" option flag, then join in the Item table and
				// use its images.
				if (dataType == DataType.Event
						&& SeedPreferences
								.hasFlag(
										dataType,
										dataTypeIndex,
										OptionSettingsFlags.UseItemInfo)) {

					// Image lookups switch to the Items table and the Item DataType, so each event
					// row shows the default image of its participating item.
					imageDataType = DataType.Item;
					imageTable = SeedUtils.getTableNameForDataType(imageDataType);
					// The inner joins drop events that have no participant, and give one row per
					// participant for events that have several.
					from.append(" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				} else {
					imageDataType = dataType;
					imageTable = table;
				}

				// Only the parent-scoped variants carry parent segments. Reading them for a plain
				// DataTypeList URI would fail on the shorter path.
				if (uriCode == UriCode.DataTypeListForParent
						|| uriCode == UriCode.DataTypeListEmbedded) {

					parentType = DataType.fromInt(Integer.valueOf(uri
							.getPathSegments().get(7)));
					parentID = Integer.valueOf(uri.getPathSegments().get(9));
				}

				// add Joins for image associations
				from.append(" LEFT JOIN ImageAssociations ON ")
				.append(imageTable)
				.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
				.append(imageDataType)
				.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// The instance-table join is needed by the WHERE clause below that tests
				// Instances._id. It is added for plain lists and for every Events query,
				// parent-scoped or not.
				if (uriCode == UriCode.DataTypeList
						|| dataType == DataType.Event) {
					from.append(SeedUtils.getJoinStringForInstanceTable(dataType));
				}

				// add Joins for user data features
				boolean useFavorites = SeedPreferences.hasFlag(dataType,
						dataTypeIndex, UserDataFlags.FavoritesEnabled);
				boolean useRatings = SeedPreferences.hasFlag(dataType, dataTypeIndex,
						UserDataFlags.RatingsEnabled);
				boolean useVotes = SeedPreferences.hasFlag(dataType, dataTypeIndex,
						UserDataFlags.VotesEnabled);

				// UserData is joined only when at least one of favourites, ratings or votes is
				// enabled for this type and index. The totals join sits inside that branch, so a
				// totals flag on its own adds no join.
				if (useFavorites || useRatings || useVotes) {
					from.append(" LEFT JOIN UserData ON ")
					.append(table)
					.append("._id = UserData.ParentId AND UserData.ParentType = ")
					.append(dataType);

					boolean useTotalFavorites = SeedPreferences.hasFlag(dataType,
							dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
					boolean useAverageRating = SeedPreferences.hasFlag(dataType,
							dataTypeIndex, UserDataFlags.AvgRatingEnabled);
					boolean useTotalVotes = SeedPreferences.hasFlag(dataType,
							dataTypeIndex, UserDataFlags.TotalVotesEnabled);
					if (useTotalFavorites || useAverageRating
							|| useTotalVotes) {
						from.append(" LEFT JOIN UserDataTotals ON ")
						.append(table)
						.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ")
						.append(dataType);
					}
				}

				// Embedded lists skip the header-data join; every other list code gets the join
				// chosen from its header type.
				if (uriCode != UriCode.DataTypeListEmbedded) {
					ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(
							settings, dataType, dataTypeIndex);
					from.append(SeedUtils.getJoinStringForHeaderData(
							headerType, dataType, table, instance));
				}

				if (uriCode == UriCode.DataTypeListForParent
						|| uriCode == UriCode.DataTypeListEmbedded) {
					from.append(SeedUtils.getJoinStringForListQueriesWithParent(
							dataType, parentType));
				}

				qb.setTables(from.toString());

				StringBuilder where = new StringBuilder();

				// Parent-scoped lists are filtered only by their parent. Plain lists are filtered
				// instead by the active instance from segment 1.
				if (uriCode == UriCode.DataTypeListForParent
						|| uriCode == UriCode.DataTypeListEmbedded) {
					where.append(SeedUtils
							.getWhereClauseForListQueriesWithParent(dataType,
									parentType, parentID));
				} else {
					// Do not filter out the record if it doesn't come from the
					// Instances table
					// but filter out the records if the Instance row doesn't
					// have the Active flag set
					where.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ")
					.append(instance).append("))");
				}

				// If this list has separate feeds, filter out records for other
				// feeds
				if (dataTypeIndex > 0) {

					// The separator is needed only if the clause before it produced text; a parent
					// clause could be empty.
					if (where.length() != 0) {
						where.append(" AND ");
					}

					where.append(String.format(
							"(%1$s.%2$s = ",
							table,
							dataType == DataType.List ? "ListNumber"
									: "DataTypeIndex"))
							.append(dataTypeIndex).append(")");
				}

				// Hide past events if the settings ask for it
				if (dataType == DataType.Event
						&& settings.getInt("HidePastEvents", -1) == 1) {

					// The cutoff is now in seconds minus HidePastEventsInterval, which defaults to
					// 86400 seconds, one day. For example, at now = 1,000,000 s the default gives
					// Events.StartDate > 913600, so events that started within the last day still
					// show.
					Date current = new Date();
					if (where.length() > 0) {
						where.append(" AND ");
					}

					where.append("Events.StartDate > ")
							.append(""
									+ Integer.toString((int) (current.getTime() / 1000L - settings
											.getInt("HidePastEventsInterval",
													60 * 60 * 24))));
				}
				qb.appendWhere(where.toString());

				break;
			}
			case Links: {
				// Segment 1 is the parent ID and segment 3 the parent DataType number.
				parentID = Integer.valueOf(uri.getPathSegments().get(1));
				parentType = DataType.fromInt(Integer.valueOf(uri
						.getPathSegments().get(3)));
				boolean isEventLink = parentType == DataType.Event;

				// When we search links that were created as "Event Links",
				// check if it's an item event, then join in Items, Participants,
				// and Events tables
				boolean useItemInfoForEvent = SeedPreferences.hasFlag(
						DataType.Event, 0, OptionSettingsFlags.UseItemInfo);

				StringBuilder links = new StringBuilder();
				links.append("Links");
				if (isEventLink && useItemInfoForEvent) {
					links.append(" JOIN Items ON Links.ParentID = Items._id");
					links.append(" JOIN Participants ON Items._id = Participants.ItemID");
					links.append(" JOIN Events ON Participants.EventID = Events._id");

					// With the item joins in place, links are matched as owned by Items. The
					// filter below then keys on the event ID, so the result holds the links of
					// every item that takes part in the event.
					parentType = DataType.Item;
				}

				qb.setTables(links.toString());

				StringBuilder linkWhere = new StringBuilder();
				// When we search links that were created as "Event Links",
				// we wanna also search for all the links for any and all
				// of its corresponding items.
				if (isEventLink && useItemInfoForEvent) {
					linkWhere.append("Events._id = ");
				} else {
					linkWhere.append("ParentID = ");
				}
				linkWhere.append(parentID).append(" AND ParentType = ")
						.append(parentType);

				qb.appendWhere(linkWhere.toString());

				break;
			}
			case Beacon: {

				StringBuilder tables = new StringBuilder();
				// This image join has no IsDefault condition, so a beacon with several image
				// associations yields one row per image. Beacons without a group or image still
				// appear.
				tables.append("Beacons LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id")
						.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid")
						.append(" AND ImageAssociations.parenttype = ")
						.append(DataType.Beacon)
						.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");

				qb.setTables(tables.toString());

				StringBuilder beaconWhere = new StringBuilder();
				// Segment 1 is compared directly to Beacons.Identifier.
				beaconWhere.append("Beacons.Identifier = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(beaconWhere.toString());

				break;
			}
			case BeaconTimes: {

				StringBuilder bTSjoins = new StringBuilder();
				// Both joins are inner, so a beacon without any time association returns no rows.
				bTSjoins.append("Beacons JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID")
						.append(" AND TimeAssociations.ParentType = ")
						.append(DataType.Beacon)
						.append(" JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(bTSjoins.toString());

				StringBuilder bTSwhere = new StringBuilder();
				bTSwhere.append("Beacons.Identifier = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(bTSwhere.toString());

				break;
			}
			case BeaconLogs: {
				StringBuilder BLSwhere = new StringBuilder();
				// Segment 1 is the beacon ID, segment 3 an exclusive lower bound on CreatedAt, and
				// segment 5 the log type.
				BLSwhere.append("BeaconId = ")
						.append(uri.getPathSegments().get(1))
						.append(" and CreatedAt > ")
						.append(uri.getPathSegments().get(3))
						.append(" and LogType = ")
						.append(uri.getPathSegments().get(5));
				qb.setTables("BeaconLogs");
				qb.appendWhere(BLSwhere);
				break;
			}
			case BeaconLogsGroups: {
				// Logs are joined to their beacons inside a subquery aliased lb, and then to the
				// group aliased g. The filter below must use these aliases.
				qb.setTables("(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb Join BeaconGroups g on lb.BeaconGroupId = g._id");

				StringBuilder BLSGwhere = new StringBuilder();
				BLSGwhere.append("g._id = ")
						.append(uri.getPathSegments().get(1))
						.append(" and lb.CreatedAt > ")
						.append(uri.getPathSegments().get(3))
						.append(" and lb.LogType = ")
						.append(uri.getPathSegments().get(5));

				qb.appendWhere(BLSGwhere);
				break;
			}
			case DetailContentControls: {
				qb.setTables("DetailContentControls");
				StringBuilder dCCWhere = new StringBuilder();
				// Segment 1 is the DataType number and segment 3 the data type index.
				dCCWhere.append("DataType = ")
						.append(uri.getPathSegments().get(1))
						.append(" AND DataTypeIndex = ")
						.append(uri.getPathSegments().get(3));
				qb.appendWhere(dCCWhere.toString());
				break;
			}
			case EventInfo: {

				qb.setTables("EventInfo");
				StringBuilder eventInfoWhere = new StringBuilder();

				// Rows with InstanceID 0 are shared by every instance. The parent test is
				// completed below from segment 3.
				eventInfoWhere.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=")
				.append(uri.getPathSegments().get(1)).append(") AND ")
				.append("EventInfo.ParentEventInfoID");

				String parentEventInfoId = uri.getPathSegments().get(3);

				// this is for the initial home page info
				if (Integer.valueOf(parentEventInfoId) < 1) {
					eventInfoWhere.append("<1");
				} else {
					eventInfoWhere.append("=" + parentEventInfoId);
				}

				qb.appendWhere(eventInfoWhere.toString());

				break;
			}
			case GameTypes:
				// Grouping by GameType together with DISTINCT returns one row per game type
				// offered for the instance.
				qb.setDistinct(true);
				qb.setTables("Games");
				qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = "
						+ uri.getPathSegments().get(1));
				groupBy = "GameType";
				break;

			case ScavengerHunts: {
				qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");
				StringBuilder scavHuntsWhere = new StringBuilder();
				// Only games whose GameType equals the ScavengerHunt DataType number are kept.
				// Grouping by game ID collapses the joined items into one row per game, so a
				// projection can aggregate over them.
				scavHuntsWhere.append("Games.GameType = ")
						.append(DataType.ScavengerHunt.toInt())
						.append(" AND (Games.InstanceID = 0 OR Games.InstanceID = ")
						.append(uri.getPathSegments().get(1)).append(")");
				qb.appendWhere(scavHuntsWhere.toString());
				groupBy = "Games._id";
				break;
			}
			case ScavengerHunt: {
				// Without grouping, this returns one row per scavenger item of the game in segment
				// 1, each with the game's map columns.
				qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id LEFT JOIN Maps ON Games.MapId = Maps._id");
				StringBuilder scavHuntWhere = new StringBuilder();
				scavHuntWhere.append("Games._id = ")
						.append(uri.getPathSegments().get(1));
				qb.appendWhere(scavHuntWhere.toString());
				break;
			}
			case ScavengerList: {

				StringBuilder scavListTables = new StringBuilder();
				// Scavenger item images are looked up under the ScavengerHunt DataType.
				// ScavengerItem below uses the same join.
				scavListTables.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
						.append(DataType.ScavengerHunt)
						.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				qb.setTables(scavListTables.toString());

				StringBuilder scavListWhere = new StringBuilder();
				scavListWhere.append("ScavengerItems.GameID = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(scavListWhere.toString());
				break;
			}
			case ScavengerItem: {

				StringBuilder scavItemTables = new StringBuilder();
				scavItemTables.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
						.append(DataType.ScavengerHunt)
						.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				qb.setTables(scavItemTables.toString());

				StringBuilder scavItemWhere = new StringBuilder();
				scavItemWhere.append("ScavengerItems._id = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(scavItemWhere.toString());

				break;
			}
			case Settings:
				// No URI filter, so only the caller's selection restricts the Settings rows.
				qb.setTables("Settings");
				break;
			case Instances: {
				qb.setTables("Instances");
				StringBuilder sqlInstances = new StringBuilder();
				// Only active instances are returned.
				sqlInstances.append("Active=1");
				qb.appendWhere(sqlInstances.toString());
				break;
			}
			case Instance: {
				qb.setTables("Instances");

				StringBuilder sqlInstance = new StringBuilder();
				sqlInstance.append("Active=1 AND _id=")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(sqlInstance.toString());
				break;
			}
			case Locations: {
				// The inner join drops locations whose instance row is missing. The WHERE clause
				// also requires that instance to be active and to be either 0 or the one in
				// segment 1.
				qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
				StringBuilder sqlLocations = new StringBuilder();
				sqlLocations.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ")
						.append(uri.getPathSegments().get(1))
						.append(")");
				qb.appendWhere(sqlLocations.toString());
				break;
			}
			case Ticker: {
				qb.setTables("StoryCache");

				StringBuilder sqlTicker = new StringBuilder();
				sqlTicker
						.append("StoryCache.FeedID = ")
						.append(25261);

				qb.appendWhere(sqlTicker.toString());
				break;
			}
			case Stories:
				// No URI filter: all cached stories with their feed and feed type, narrowed only
				// by the caller's selection.
				qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				break;

			case Story: {
				qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				StringBuilder sqlStory = new StringBuilder();
				sqlStory.append("StoryCache._id=")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(sqlStory.toString());
				break;
			}
			// These four detail codes share one builder; only the table and the DataType used as
			// ParentType differ. Every flag is read at data type index 0, and segment 1 is the row
			// ID.
			case Sponsor:
			case Item:
			case SubItem:
			case VendorItem: {
				DataType dataType;
				String table;
				if (uriCode == UriCode.Sponsor) {
					dataType = DataType.Sponsor;
					table = "Sponsors";
				} else if (uriCode == UriCode.Item) {
					dataType = DataType.Item;
					table = "Items";
				} else if (uriCode == UriCode.SubItem) {
					dataType = DataType.SubItem;
					table = "SubItems";
				} else {
					dataType = DataType.VendorItem;
					table = "VendorItems";
				}

				StringBuilder fromClause = new StringBuilder();

				// Add Joins for image associations
				fromClause.append(table)
						.append(" LEFT JOIN ImageAssociations ON ").append(table)
						.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
						.append(dataType)
						.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// add Joins for user data features
				boolean useFavorites = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.FavoritesEnabled);
				boolean useRatings = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.RatingsEnabled);
				boolean useVotes = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.VotesEnabled);

				if (useFavorites || useRatings || useVotes) {
					fromClause.append(" LEFT JOIN UserData ON ").append(table)
							.append("._id = UserData.ParentId AND UserData.ParentType = ")
							.append(dataType);

					boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.TotalFavoritesEnabled);
					boolean useAverageRating = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.AvgRatingEnabled);
					boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAverageRating
							|| useTotalVotes) {
						fromClause.append(" LEFT JOIN UserDataTotals ON ").append(table)
								.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
								.append(dataType);
					}
				}

				// The Notes join is present only when the type's UseNotes detail flag is set, so
				// note columns are missing from the result otherwise.
				boolean useNotes = SeedPreferences.hasFlag(dataType, 0,
						DetailSettingsFlags.UseNotes);
				if (useNotes) {
					fromClause.append(" LEFT JOIN Notes ON ").append(table)
							.append("._id = Notes.ParentID AND Notes.ParentType = ")
							.append(dataType);
				}

				// The map join chain lets a detail row carry the layer and map where it is
				// annotated; rows with no annotation keep null map columns.
				fromClause.append(" LEFT JOIN MapAnnotations ON ").append(table)
						.append("._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
						.append(dataType)
						.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(fromClause.toString());

				StringBuilder dataWhere = new StringBuilder();
				dataWhere.append(table).append("._id = ")
						.append(uri.getPathSegments().get(1));
				qb.appendWhere(dataWhere.toString());
				break;
			}
			case Event:
			case EventWithItemInfo: {
				DataType dataType = DataType.Event;
				String table;
				DataType imageDataType;

				StringBuilder fromClause = new StringBuilder();

				// With item info, the event's item supplies the images
				if (uriCode == UriCode.EventWithItemInfo) {
					// In item-info mode, the images come from the Items table, found through
					// Participants, while the WHERE clause still keys on Events._id.
					table = "Items";
					imageDataType = DataType.Item;
					fromClause.append("Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				} else {
					table = "Events";
					imageDataType = dataType;
					fromClause.append("Events");
				}

				// Add Joins for image associations
				fromClause.append(" LEFT JOIN ImageAssociations ON ").append(table)
						.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
						.append(imageDataType)
						.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				// Both joins are inner, so an event without a location, or whose location has no
				// instance row, returns nothing.
				fromClause.append(" JOIN Locations ON Events.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id");

				boolean useFavorites = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.FavoritesEnabled);
				boolean useRatings = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.RatingsEnabled);
				boolean useVotes = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.VotesEnabled);

				if (useFavorites || useRatings || useVotes) {
					// User data stays attached to the event ID even in item-info mode, because
					// ParentType is Event here.
					fromClause.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ")
							.append(dataType);

					boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.TotalFavoritesEnabled);
					boolean useAverageRating = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.AvgRatingEnabled);
					boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAverageRating
							|| useTotalVotes) {
						fromClause.append(" LEFT JOIN UserDataTotals ON Events._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
								.append(dataType);
					}
				}

				boolean useNotes = SeedPreferences.hasFlag(dataType, 0,
						DetailSettingsFlags.UseNotes);
				if (useNotes) {
					fromClause.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ")
							.append(dataType);
				}

				// Events are placed on the map through their location
				fromClause.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
						.append(DataType.Location.toInt())
						.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(fromClause.toString());

				StringBuilder eventWhere = new StringBuilder();
				eventWhere.append("Events._id=")
						.append(uri.getPathSegments().get(1));
				qb.appendWhere(eventWhere.toString());
				break;
			}
			case Assets:
				// No URI filter; the caller's selection alone chooses assets.
				qb.setTables("Assets");
				break;
			case Timespan:
			case TimespanForParent: {

				// For these codes, segment 1 is the instance, segment 4 the data type index,
				// segment 6 the time interval ID, and, for the parent variant, 7 and 9 the parent
				// type and ID.
				String instance = uri.getPathSegments().get(1);
				int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(4));
				String timeIntervalId = uri.getPathSegments().get(6);

				StringBuilder s = new StringBuilder();

				// Make a cursor query to pull Events
				// from the database based on the supplied time
				// span that has an id of timeIntervalID. The interval is
				// defined as
				// events having start dates that are >= to the interval
				// start date,
				// but are < to the interval end date.
				s.append("TimeIntervals");
				// Each interval matches events whose start is at or after its start and before its
				// end. With an interval of 100 to 200, an event starting at 100 is included and
				// one at 200 falls into the next interval.
				s.append(" LEFT JOIN Events ON Events.StartDate >= TimeIntervals.StartDate AND Events.StartDate < TimeIntervals.EndDate");

				// If we're using the "UseItemInfo" option flag, then join in
				// the Items table as well.
				if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex,
						OptionSettingsFlags.UseItemInfo)) {

					s.append(" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				}

				DataType embeddedType = DataType.Event;

				s.append(SeedUtils
						.getJoinStringForInstanceTable(embeddedType));

				// add Joins for userdata features
				s.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ")
				.append(embeddedType.toInt());

				if (uriCode == UriCode.TimespanForParent) {

					parentType = DataType.fromInt(Integer.valueOf(uri
							.getPathSegments().get(7)));
					parentID = Integer.valueOf(uri.getPathSegments().get(9));

					s.append(SeedUtils
							.getJoinStringForListQueriesWithParent(
									embeddedType, parentType));
				}

				qb.setTables(s.toString());

				StringBuilder timespanWhere = new StringBuilder();

				// Do not filter out the record if it doesn't come from the
				// Instances table
				// but filter out the records if the Instance row doesn't have
				// the Active flag set
				timespanWhere.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ")
				.append(instance).append("))");

				// If this query is using a separated feed, filter out all other
				// events
				if (dataTypeIndex > 0) {
					// Feed index 0 means no feed filter. Any index above 0 keeps only events with
					// that DataTypeIndex.
					timespanWhere.append(" AND Events.DataTypeIndex = ")
					.append(dataTypeIndex);
				}

				timespanWhere.append(" AND TimeIntervals._id = ")
				.append(timeIntervalId);

				if (uriCode == UriCode.TimespanForParent) {
					timespanWhere.append(" AND ").append(SeedUtils
							.getWhereClauseForListQueriesWithParent(embeddedType,
									parentType, parentID));
				}

				qb.appendWhere(timespanWhere.toString());

				break;
			}
			case TimeIntervals: {

				// Make a cursor query to select
				// a single list of beginning times

				qb.setTables("TimeIntervals");

				StringBuilder timeIntervalsWhere = new StringBuilder();

				// Segment 1 is the instance whose intervals are listed.
				timeIntervalsWhere.append("TimeIntervals.InstanceId = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(timeIntervalsWhere.toString());
				break;
			}
			case Times: {
				// TA.ParentId and TA.ParentType are tested in the WHERE clause, so Times rows
				// without an association are dropped despite the LEFT JOIN.
				qb.setTables("Times T LEFT JOIN TimeAssociations TA ON T._id = TA.TimeId");

				StringBuilder timesWhere = new StringBuilder();
				timesWhere.append("TA.ParentId = ")
						.append(uri.getPathSegments().get(3))
						.append(" AND TA.ParentType = ")
						.append(uri.getPathSegments().get(5));
				qb.appendWhere(timesWhere.toString());
				break;
			}
			case UserData: {
				qb.setTables("UserData");

				StringBuilder userDataWhere = new StringBuilder();
				// UserData URIs keep the parent ID in segment 2 and the parent type in segment 4.
				// delete and update read the same positions.
				userDataWhere.append("ParentID = ")
						.append(uri.getPathSegments().get(2))
						.append(" AND ParentType = ")
						.append(uri.getPathSegments().get(4));
				qb.appendWhere(userDataWhere.toString());
				break;
			}
			case PushMessageTopics:
				qb.setTables("PushMessageTopics");
				break;

			case Feeds: {
				qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");

				StringBuilder sbFeeds = new StringBuilder();

				// Segment 3 is the feed type value compared with FeedTypes.Type.
				sbFeeds.append("FeedTypes.Type = ")
						.append(uri.getPathSegments().get(3));

				qb.appendWhere(sbFeeds.toString());
				break;
			}
			case FeedType: {

				qb.setTables("FeedTypes");

				StringBuilder sbFeedTypes = new StringBuilder();

				sbFeedTypes.append("Type = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(sbFeedTypes.toString());

				break;
			}
			case MenuItems:
			case MenuItemsSubMenu:
			case MenuItemsSliding: {

				qb.setTables("MenuItems");
				StringBuilder menuItemWhere = new StringBuilder();
				// Only active items for instance 0 or the instance in segment 1. A parent ID of 0
				// or the empty string both mean "top level" in the branches below.
				menuItemWhere.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ")
						.append(uri.getPathSegments().get(1))
						.append(")");

				// Submenus take the parent ID from segment 3. The plain code returns only
				// top-level items. The sliding code returns everything except items of type 12
				// that have a parent.
				if (uriCode == UriCode.MenuItemsSubMenu) {
					menuItemWhere.append(" AND ParentMenuItemID = ")
							.append(uri.getPathSegments().get(3));
				} else if (uriCode == UriCode.MenuItems) {
					menuItemWhere
							.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
				} else if (uriCode == UriCode.MenuItemsSliding) {
					menuItemWhere
							.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
				}
				qb.appendWhere(menuItemWhere.toString());
				break;
			}
			case Note: {
				qb.setTables("Notes");
				StringBuilder noteWhere = new StringBuilder();
				// Segment 1 is parsed with parseInt, so a non-numeric parent type fails with
				// NumberFormatException before any SQL runs. Segment 3 is the parent ID.
				noteWhere.append("ParentType = ")
						.append(Integer.parseInt(uri.getPathSegments()
								.get(1)))
								.append(" AND ParentID = ")
								.append(uri.getPathSegments().get(3));
				qb.appendWhere(noteWhere.toString());
				break;
			}
			case Vendor: {
				// Vendors are built in the same way as the shared detail case, with flags read at
				// index 0 and the vendor ID from segment 1.
				DataType dataType = DataType.Vendor;

				StringBuilder vendorFromClause = new StringBuilder();

				// add Joins for image associations
				vendorFromClause.append("Vendors LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
				.append(dataType)
				.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// add Joins for user data features
				boolean useFavorites = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.FavoritesEnabled);
				boolean useRatings = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.RatingsEnabled);
				boolean useVotes = SeedPreferences.hasFlag(dataType, 0,
						UserDataFlags.VotesEnabled);

				if (useFavorites || useRatings || useVotes) {
					vendorFromClause.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ")
							.append(dataType);

					boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.TotalFavoritesEnabled);
					boolean useAverageRating = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.AvgRatingEnabled);
					boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0,
							UserDataFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAverageRating
							|| useTotalVotes) {
						vendorFromClause
						.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(dataType);
					}
				}

				boolean useNotes = SeedPreferences.hasFlag(dataType, 0,
						DetailSettingsFlags.UseNotes);
				if (useNotes) {
					vendorFromClause
					.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ")
					.append(dataType);
				}

				vendorFromClause
				.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(dataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(vendorFromClause.toString());

				StringBuilder vendorWhere = new StringBuilder();
				vendorWhere.append("Vendors._id = ")
						.append(uri.getPathSegments().get(1));
				qb.appendWhere(vendorWhere.toString());
				break;
			}
			case Feedinator: {
				qb.setTables("FeedinatorFeeds");

				StringBuilder sFeedinator = new StringBuilder();

				qb.appendWhere(sFeedinator.toString());
				break;
			}
			case GenericListItem: {
				DataType dataType = DataType.List;
				// Segment 1 is the list number. It selects which flags apply to this list, while
				// segment 3 is the list row ID.
				int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(1));

				StringBuilder listFromClause = new StringBuilder();

				// add Joins for image associations
				listFromClause.append("Lists LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
						.append(dataType)
						.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// add Joins for user data features
				boolean useFavorites = SeedPreferences.hasFlag(dataType,
						dataTypeIndex, UserDataFlags.FavoritesEnabled);
				boolean useRatings = SeedPreferences.hasFlag(dataType, dataTypeIndex,
						UserDataFlags.RatingsEnabled);
				boolean useVotes = SeedPreferences.hasFlag(dataType, dataTypeIndex,
						UserDataFlags.VotesEnabled);

				if (useFavorites || useRatings || useVotes) {
					listFromClause.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ")
							.append(dataType);

					boolean useTotalFavorites = SeedPreferences.hasFlag(dataType,
							dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
					boolean useAverageRating = SeedPreferences.hasFlag(dataType,
							dataTypeIndex, UserDataFlags.AvgRatingEnabled);
					boolean useTotalVotes = SeedPreferences.hasFlag(dataType,
							dataTypeIndex, UserDataFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAverageRating
							|| useTotalVotes) {
						listFromClause
						.append(" LEFT JOIN UserDataTotals ON Lists._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(dataType);
					}
				}

				if (SeedPreferences.hasFlag(dataType, dataTypeIndex,
						DetailSettingsFlags.UseNotes)) {
					listFromClause
					.append(" LEFT JOIN Notes ON Lists._id = Notes.ParentID AND Notes.ParentType = ")
					.append(dataType);
				}

				listFromClause
				.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(dataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(listFromClause.toString());

				StringBuilder listWhere = new StringBuilder();
				listWhere.append("Lists._id = ")
						.append(uri.getPathSegments().get(3));
				qb.appendWhere(listWhere.toString());
				break;
			}
			case Featured: {

				qb.setTables("Featured LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = "
						+ DataType.FeaturedContent.toInt()
						+ " AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				StringBuilder sbFeatured = new StringBuilder();
				// Featured rows of instance 0 are shown for every instance; the image join uses
				// the FeaturedContent DataType.
				sbFeatured.append("(Featured.InstanceID = ")
				.append(uri.getPathSegments().get(1))
				.append(" OR Featured.InstanceID = 0)");

				qb.appendWhere(sbFeatured.toString());

				break;
			}
			case Weather: {
				qb.setTables("WeatherItems");

				StringBuilder sqlWeather = new StringBuilder();
				// Segment 1 is the instance whose weather rows are returned.
				sqlWeather
				.append("WeatherItems.InstanceID = ")
				.append(uri.getPathSegments().get(1));

				qb.appendWhere(sqlWeather.toString());

				break;
			}
			case TiledMap: {
				qb.setTables("Maps");

				StringBuilder sqlMap = new StringBuilder();
				// The file name from segment 1 is passed through sqlEscapeString, which wraps it
				// in single quotes and doubles any inner quote, so it is compared as a string
				// literal.
				sqlMap.append("FileName = ")
						.append(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));

				qb.appendWhere(sqlMap.toString());
				break;
			}
			case TiledMapAnnotations: {
				qb.setTables("MapAnnotations");

				StringBuilder sqlAnnotations = new StringBuilder();
				// Segment 1 is the layer ID; the flag and layer cases below take a map ID from
				// segment 1 instead.
				sqlAnnotations.append("LayerID = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(sqlAnnotations.toString());
				break;
			}
			case TiledMapFlags: {
				qb.setTables("MapPins");

				StringBuilder sqlFlags = new StringBuilder();
				sqlFlags.append("MapID = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(sqlFlags.toString());
				break;
			}
			case TiledMapLayers: {
				qb.setTables("MapLayers");

				StringBuilder sqlLayers = new StringBuilder();
				sqlLayers.append("MapID = ")
						.append(uri.getPathSegments().get(1));

				qb.appendWhere(sqlLayers.toString());
				break;
			}
			case TiledMapSearch: {
				qb.setTables("MapAnnotations JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id JOIN Maps ON MapLayers.MapID = Maps._id");

				// Segment 1 is the map ID and segment 3 the search text.
				String searchString = uri.getPathSegments().get(3);
				searchString = DatabaseUtils.sqlEscapeString(searchString.trim());
				// Drop the surrounding quotes added by the escaping
				String searchTerm = (String) searchString.subSequence(1,
						searchString.length() - 1);

				StringBuilder sqlSearch = new StringBuilder();
				sqlSearch.append("Maps._id = ")
						.append(uri.getPathSegments().get(1))
						.append(" AND MapAnnotations.Name LIKE '%")
						.append(searchTerm)
						.append("%'");

				qb.appendWhere(sqlSearch.toString());
				break;
			}
			default:

				// Any code without a case here, including NO_MATCH, fails the query with
				// IllegalArgumentException.
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// Make the query.
			c = qb.query(atomicDB, projection, selection, selectionArgs,
					groupBy, null, sortOrder);
		}
		// c is null only when a raw Sql statement failed. Otherwise the cursor watches the request
		// URI, so notifyChange calls from the write methods can refresh it.
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	/**
	 * Returns dir types for collections and item types for single rows. Codes without a case, such
	 * as DataTypeListEmbedded, Timespan or Note, throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		switch (uriCode) {
		case Ads:
			return "vnd.android.cursor.dir/vnd.seedlabs.ad";
		case DataTypeList:
		case DataTypeListForParent:
			// The DataType comes from segment 3, as in query. Types not listed below get the ad
			// collection type.
			DataType dataType = DataType.fromInt(Integer.valueOf(uri
					.getPathSegments().get(3)));
			switch (dataType) {
			case Event:
				return "vnd.android.cursor.dir/vnd.seedlabs.event";
			case List:
				return "vnd.android.cursor.dir/vnd.seedlabs.list";
			case Sponsor:
				return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
			case Item:
				return "vnd.android.cursor.dir/vnd.seedlabs.item";
			case Vendor:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
			case SubItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
			case VendorItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";

			default:
				return "vnd.android.cursor.dir/vnd.seedlabs.ad";
			}

		case PushMessageTopics:
			return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
		case MenuItems:
		case MenuItemsSubMenu:
		case MenuItemsSliding:
			return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
		case Stories:
			return "vnd.android.cursor.dir/vnd.seedlabs.story";

		case Item:
			return "vnd.android.cursor.item/vnd.seedlabs.item";
		case SubItem:
			return "vnd.android.cursor.item/vnd.seedlabs.subitem";
		case Locations:
			return "vnd.android.cursor.dir/vnd.seedlabs.location";
		case Event:
			return "vnd.android.cursor.item/vnd.seedlabs.event";
		case Vendor:
			return "vnd.android.cursor.item/vnd.seedlabs.vendor";
		case VendorItem:
			return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
		case Story:
			return "vnd.android.cursor.item/vnd.seedlabs.story";
		case Sponsor:
			return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
		case ScavengerList:
			return "vnd.android.cursor.item/vnd.seedlabs.scavenger";

		case Feeds:
			return "vnd.android.cursor.dir/vnd.seedlabs.feed";
		case Instances:
			return "vnd.android.cursor.dir/vnd.seedlabs.instance";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Chooses the table from the UriCode, inserts the values unchanged and returns the request URI
	 * with the new row ID appended. Any code without a case inserts into Ads.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {

		LogUtils.LOGV(TAG,
				"insert(uri=" + uri + ", values=" + initialValues.toString()
						+ ")");

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		String selectedSkin = SeedPreferences
				.getSelectedSkin(getContext());

		String databaseName = null;

		boolean isChildSkin = !selectedSkin
				.equals(EventApplication.getClientEventID());

		if (isChildSkin
				|| EventApplication.getDatabaseVersion(getContext()) == -100)
			databaseName = String.format("%1$s.sqlite", selectedSkin);
		else
			databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin,
					EventApplication.getDatabaseVersion(getContext()));

		// Now that we have our database version number,
		// if it isn't the one currently open, swap it out.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)) {
			mOpenHelper.close();
			if (isChildSkin)
				mOpenHelper = new DBHelper(getContext(), selectedSkin);
			else
				mOpenHelper = new DBHelper(getContext(), selectedSkin,
						EventApplication.getDatabaseVersion(getContext()));
		}

		// Every write path asks for a writable database from the helper chosen just above.
		SQLiteDatabase atomicDB = mOpenHelper.getWritableDatabase();
		long id = 0;

		switch (uriCode) {
		case Note:
			id = atomicDB.insert("Notes", null,
					initialValues);
			break;
		case ScavengerList:
			id = atomicDB.insert("StoryCache", null, initialValues);
			break;
		case Story:
			id = atomicDB.insert("StoryCache", null, initialValues);
			break;
		case UserData:
			id = atomicDB
					.insert("UserData", null, initialValues);
			break;
		case UserDataTotals:
			id = atomicDB
					.insert("UserDataTotals", null,
							initialValues);
			break;
		case Ads:
			id = atomicDB.insert("Ads", null, initialValues);
			break;
		case Weather:
			id = atomicDB.insert("WeatherItems", null,
					initialValues);
			break;
		case TiledMapFlags:
			id = atomicDB
					.insert("MapPins", null, initialValues);
			break;
		case Vendor:
			id = atomicDB.insert("Vendors", null,
					initialValues);
			break;
		case ScavengerItem:
			id = atomicDB.insert("ScavCompletes", null,
					initialValues);
			break;
		case BeaconLogs:
			id = atomicDB.insert("BeaconLogs", null,
					initialValues);
			break;
		default:
			id = atomicDB.insert("Ads", null, initialValues);
			break;
		}

		// SQLiteDatabase.insert returns -1 when the row could not be added, and that failure is
		// raised as SQLException rather than returned.
		if (id < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		// For example, a request URI ending in note/3/7 that produces row 42 returns the same URI
		// with /42 added. Observers are notified on that row URI.
		Uri rowUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	/**
	 * Passes the caller's selection straight through for each supported table and returns the
	 * affected row count. Unknown codes throw, and observers of the request URI are notified even
	 * when nothing was deleted.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

		LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		String selectedSkin = SeedPreferences
				.getSelectedSkin(getContext());

		String databaseName = null;

		boolean isChildSkin = !selectedSkin
				.equals(EventApplication.getClientEventID());

		if (isChildSkin
				|| EventApplication.getDatabaseVersion(getContext()) == -100)
			databaseName = String.format("%1$s.sqlite", selectedSkin);
		else
			databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin,
					EventApplication.getDatabaseVersion(getContext()));

		// Now that we have our database version number,
		// if it isn't the one currently open, swap it out.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)) {
			mOpenHelper.close();
			if (isChildSkin)
				mOpenHelper = new DBHelper(getContext(), selectedSkin);
			else
				mOpenHelper = new DBHelper(getContext(), selectedSkin,
						EventApplication.getDatabaseVersion(getContext()));
		}

		SQLiteDatabase atomicDB = mOpenHelper.getWritableDatabase();
		int count;
		StringBuilder extendedWhere;

		switch (uriCode) {
		case Note:
			count = atomicDB.delete("Notes", selection,
					selectionArgs);
			break;
		case Story:
			count = atomicDB.delete("StoryCache", selection,
					selectionArgs);
			break;
		case UserData:
			// limit the deletion to the user data rows of the parent in the uri
			extendedWhere = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				extendedWhere.append("(").append(selection).append(") AND ");
			}
			// Worked example: selection Type = ? with segments 2 = 5 and 4 = 3 gives (Type = ?)
			// AND (ParentID = 5 AND ParentType = 3). The parentheses keep an OR in the caller's
			// selection from escaping the parent limit.
			extendedWhere.append("(")
			.append("ParentID = ")
			.append(uri.getPathSegments().get(2)).append(" AND ")
			.append("ParentType = ")
			.append(uri.getPathSegments().get(4)).append(")");
			count = atomicDB.delete("UserData",
					extendedWhere.toString(), selectionArgs);
			break;
		case ScavengerList:
			count = atomicDB.delete("StoryCache", selection,
					selectionArgs);
			break;

		case Weather:
			count = atomicDB.delete("WeatherItems", selection,
					selectionArgs);
			break;
		case TiledMapFlags:
			count = atomicDB.delete("MapPins", selection,
					selectionArgs);
			break;
		case UserDataTotals:
			count = atomicDB.delete("UserDataTotals",
					selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		LogUtils.LOGV(TAG,
				"update(uri=" + uri + ", values=" + values.toString() + ")");

		int count = 0;
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		// Cleared only for raw Sql, whose statements are run without any change notification.
		boolean notify = true;

		String selectedSkin = SeedPreferences
				.getSelectedSkin(getContext());

		String databaseName = null;

		boolean isChildSkin = !selectedSkin
				.equals(EventApplication.getClientEventID());

		if (isChildSkin
				|| EventApplication.getDatabaseVersion(getContext()) == -100)
			databaseName = String.format("%1$s.sqlite", selectedSkin);
		else
			databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin,
					EventApplication.getDatabaseVersion(getContext()));

		// Now that we have our database version number,
		// if it isn't the one currently open, swap it out.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)) {
			mOpenHelper.close();
			if (isChildSkin)
				mOpenHelper = new DBHelper(getContext(), selectedSkin);
			else
				mOpenHelper = new DBHelper(getContext(), selectedSkin,
						EventApplication.getDatabaseVersion(getContext()));
		}

		SQLiteDatabase atomicDB = mOpenHelper.getWritableDatabase();

		StringBuilder extendedWhere;
		switch (uriCode) {

		case Note:
			count = atomicDB.update("Notes", values,
					selection, selectionArgs);
			break;
		case ScavengerItem:
			count = atomicDB.update("ScavengerItems", values,
					selection, selectionArgs);
			break;
		case UserData:
			// limit the update to the user data rows of the parent in the uri
			extendedWhere = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				extendedWhere.append("(").append(selection).append(") AND ");
			}
			extendedWhere.append("(")
			.append("ParentID = ")
			.append(uri.getPathSegments().get(2)).append(" AND ")
			.append("ParentType = ")
			.append(uri.getPathSegments().get(4)).append(")");
			count = atomicDB.update("UserData", values,
					extendedWhere.toString(), selectionArgs);
			break;

		case UserDataTotals:
			count = atomicDB.update("UserDataTotals",
					values, selection, selectionArgs);
			break;
		case TiledMapLayers:
			// The row ID comes from segment 1. For example, ID 4 with selection Visible = 1
			// becomes _id = 4 AND (Visible = 1); with no selection it is just _id = 4.
			count = atomicDB.update(
					"MapLayers",
					values,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (StringUtils.isNullOrEmpty(selection) ? "" : " AND ("
									+ selection + ")"), selectionArgs);
			break;
		case TiledMapFlags:
			count = atomicDB.update("MapPins", values,
					selection, selectionArgs);
			break;
		case Asset:
			// Assets follow the same rule as map layers: segment 1 gives the row ID and any caller
			// selection is ANDed onto it.
			count = atomicDB.update(
					"Assets",
					values,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (StringUtils.isNullOrEmpty(selection) ? "" : " AND ("
									+ selection + ")"), selectionArgs);
			break;
		case Sql:
			notify = false;
			try {
				// The statement text is read from the "sql" entry of the values. On failure the
				// exception is logged and count stays 0, so the caller sees zero instead of an
				// error.
				atomicDB.execSQL(values.getAsString("sql"));
				count = 1;

			} catch (Exception ex) {
				Log.w("Database", ex);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (notify)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Runs every operation inside one transaction on the current skin's database. Each operation
	 * calls back into this provider's insert, update or delete on the same thread. Because Java
	 * monitors are reentrant, those synchronized calls do not block against this one.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		String selectedSkin = SeedPreferences
				.getSelectedSkin(getContext());

		String databaseName = null;

		boolean isChildSkin = !selectedSkin
				.equals(EventApplication.getClientEventID());

		if (isChildSkin
				|| EventApplication.getDatabaseVersion(getContext()) == -100)
			databaseName = String.format("%1$s.sqlite", selectedSkin);
		else
			databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin,
					EventApplication.getDatabaseVersion(getContext()));

		// Now that we have our database version number,
		// if it isn't the one currently open, swap it out.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)) {
			mOpenHelper.close();
			if (isChildSkin)
				mOpenHelper = new DBHelper(getContext(), selectedSkin);
			else
				mOpenHelper = new DBHelper(getContext(), selectedSkin,
						EventApplication.getDatabaseVersion(getContext()));
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try {
					// The results array is passed to each operation, so a later operation can use
					// back-references to rows created by earlier ones.
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception ex) {
					// a failed operation fails the batch, which is rolled back
					throw new OperationApplicationException(ex);
				}
			}
			// Reached only when every operation succeeded. If it is skipped, endTransaction in the
			// finally block rolls back the whole batch.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
}
