/*
 * Shows one feed group chosen by setTypeInfo, which must be called before onActivityCreated. load
 * reads the group's feeds from the provider. For a List group, it lists them in FeedsAdapter. For
 * other groups, it builds mPosts from each shown feed's cached feed.json and starts an async fetch
 * per feed; each completion rebuilds the posts while the list is at the top level. mOpenGroup
 * records an opened post group and decides what isAtTopLevel and onExpandClicked see. The host
 * activity must implement OnDataListFragmentListener, since the filter is read from it.
 */
package com.obvavia.renegaderaces.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.FeedinatorInterface;
import com.obvavia.renegaderaces.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.CellLayoutType;
import com.obvavia.renegaderaces.enums.FeedinatorActionType;
import com.obvavia.renegaderaces.enums.FeedinatorFilterType;
import com.obvavia.renegaderaces.models.FilterObject;
import com.obvavia.renegaderaces.models.FilterSettingsObject;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.ListCellTimelineBaseView;
import com.obvavia.renegaderaces.views.ListCellTimelineLargeView;
import com.obvavia.renegaderaces.views.ListCellTimelineSmallView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The feeds of a feed group (FeedinatorGroups / FeedinatorFeeds, for the selected instance). A
 * List group lists its feeds, and a tapped feed opens as a slideshow. Any other group shows the
 * posts of its feeds (those the filter keeps) together, newest first; each feed's
 * "Feeds/Feedinator/&lt;group&gt;/&lt;feed&gt;/feed.json" (the timeline's format) is fetched from the
 * content server and kept in the event's feed folder. A post group shows its first post; opening it
 * lists the group's posts, one level down, until the host goes back to the top level.
 */
public class FeedinatorFragment extends BaseListFragment implements FeedinatorInterface,
		ListCellTimelineBaseView.OnTimelineTouchedListener {

	private static final String TAG = LogUtils.makeLogTag(FeedinatorFragment.class);

	/** What the host of the feeds keeps: the filter of the group's feeds. */
	public interface OnDataListFragmentListener {
		void filterReset();

		FilterSettingsObject getCurrentFilterSettingObject();
	}

	/**
	 * -1 means no type has been set. It is only ever compared with the List code.
	 */
	private int mGroupType = -1;
	private String mGroupId;
	/**
	 * Rebuilt by every load; FeedsAdapter, getShownFeeds and click handling read it in place.
	 */
	private final List<FilterObject> mFeeds = new ArrayList<FilterObject>();
	/** The top level's rows: posts (JSONObject) and post groups (JSONArray). */
	private final List<Object> mPosts = new ArrayList<Object>();
	/**
	 * Non-null only while a post group is open.
	 */
	private JSONArray mOpenGroup;

	/** Which group to show and how (a FeedinatorFilterType code); read when the list is made. */
	public void setTypeInfo(int groupType, String groupId) {
		mGroupType = groupType;
		mGroupId = groupId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = getListView();
		list.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		list.setSelector(android.R.color.transparent);
		setEmptyText("No posts yet.");
		((TextView) list.getEmptyView()).setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
				"TextColor", "FF40FF00")));
		// Without setTypeInfo nothing loads and the list stays empty.
		if (mGroupId != null)
			load();
	}

	private void load() {
		mFeeds.clear();
		// Feeds with InstanceID 0 apply to every instance. The rows are ordered by SortID, and
		// indexes 0 and 1 follow the projection order.
		Cursor feeds = getActivity().getContentResolver().query(
				Uri.parse(String.format(getString(R.string.feedinator_uri), getActivity().getPackageName())),
				new String[] { "_id", "Name" }, "(InstanceID = 0 OR InstanceID = ?) AND FeedinatorGroupId = ?",
				new String[] { String.valueOf(Instance.getSelectedInstanceId(getSettings())), mGroupId }, "SortID");
		while (feeds.moveToNext())
			mFeeds.add(new FilterObject(feeds.getInt(0), feeds.getString(1)));
		feeds.close();

		if (mGroupType == FeedinatorFilterType.List.toInt()) {
			setListAdapter(new FeedsAdapter());
			return;
		}
		// Cached posts are shown first; then every feed is fetched, and each result calls
		// showPosts again.
		showPosts();
		for (FilterObject feed : mFeeds)
			startFeedinatorFetch(getFolder(feed), "feed.json", this, null, false);
	}

	/** "Feedinator/<group>/<feed>/", the feed's folder below Feeds/. */
	private String getFolder(FilterObject feed) {
		// For example, group "7" and feed id 12 give "Feedinator/7/12/".
		return "Feedinator/" + mGroupId + "/" + feed._id + "/";
	}

	/** The top level: the saved posts of the feeds the filter keeps, newest first. */
	private void showPosts() {
		// Clearing mOpenGroup means every rebuild returns the list to the top level.
		mOpenGroup = null;
		mPosts.clear();
		int clientEventId = getSettings().getInt("ClientEventID", 0);
		for (FilterObject feed : getShownFeeds()) {
			// The file sits in the feed cache of the skin's ClientEventID. A missing file means
			// the feed has not been fetched yet, so that feed is skipped.
			File file = new File(FileUtils.getFeedCacheDirectory(getActivity(), clientEventId, "feeds",
					getFolder(feed), true, false), "feed.json");
			if (!file.exists())
				continue;
			try {
				// Each element is either a post object or an array of posts forming a group. A
				// file that fails to parse is logged and skipped, and the other feeds still show.
				JSONArray posts = new JSONArray(FileUtils.loadFile(file.getPath(), getActivity()));
				for (int i = 0; i < posts.length(); i++)
					mPosts.add(posts.get(i));
			} catch (Exception e) {
				LogUtils.LOGW(TAG, file + " not read: " + e);
			}
		}
		// Sorts newest first by CreationDate, with a group placed by its first post. For example,
		// dates 200 and 100 order as 200 then 100; a missing date counts as 0 and sorts last.
		Collections.sort(mPosts, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				long first = getPost(a).optLong("CreationDate", 0);
				long second = getPost(b).optLong("CreationDate", 0);
				return first < second ? 1 : first > second ? -1 : 0;
			}
		});
		setListAdapter(new PostsAdapter(mPosts));
	}

	/** The feeds the filter keeps; when it keeps none of this group's, it is reset to all. */
	private List<FilterObject> getShownFeeds() {
		// A host that does not implement the listener throws a ClassCastException here.
		OnDataListFragmentListener host = (OnDataListFragmentListener) getActivity();
		FilterSettingsObject filter = host.getCurrentFilterSettingObject();
		if (filter == null || filter.selectAllFeeds)
			return mFeeds;
		List<FilterObject> shown = new ArrayList<FilterObject>();
		for (FilterObject feed : mFeeds) {
			// Matching uses FilterObject's equals, against the host's selected feeds.
			if (filter.selectedFeeds.contains(feed))
				shown.add(feed);
		}
		// If the filter keeps none of this group's feeds, the host is told to reset it and all
		// feeds are shown instead of an empty list.
		if (shown.isEmpty()) {
			host.filterReset();
			return mFeeds;
		}
		return shown;
	}

	private static JSONObject getPost(Object row) {
		return row instanceof JSONArray ? ((JSONArray) row).optJSONObject(0) : (JSONObject) row;
	}

	public void handleFilterSettings(FilterSettingsObject filterSettings) {
		// showPosts reads the filter again from the host, so the host must hold the new settings
		// before calling this.
		if (mGroupType != FeedinatorFilterType.List.toInt() && mGroupId != null)
			showPosts();
	}

	public boolean isAtTopLevel() {
		return mOpenGroup == null;
	}

	public void setListViewToTopLevel() {
		// Restores the cached top-level rows without re-reading any files.
		mOpenGroup = null;
		setListAdapter(new PostsAdapter(mPosts));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only List groups react to row taps; post cells report their touches through the timeline
		// listener.
		if (mGroupType == FeedinatorFilterType.List.toInt()) {
			// as a one-feed group opens: the feed's slideshow
			FilterObject feed = mFeeds.get(position);
			// The feed's name and the path of its feed.json are passed on to launchClass.
			File feedFile = new File(FileUtils.getCacheDirectory(getActivity(), "feeds", getFolder(feed), true, true),
					"feed.json");
			ClassUtils.launchClass(getActivity(), getSettings(), getFragmentManager(), 1001, -1L, feed.name,
					feedFile.getPath());
		}
	}

	// --
	// Feedinator interface
	// --

	@Override
	public <T> void startFeedinatorFetch(T directory, T fileName, FeedinatorInterface delegate, Long operationId,
			boolean checkForModified) {
		// The URL is the CloudDirectory setting, then "Feeds/", then the directory and file name,
		// for example "<cloud>Feeds/Feedinator/7/12/feed.json". The ClientEventID is passed along
		// with it.
		new GetFeedinatorFileAsyncTask(delegate).execute(getSettings().getString("CloudDirectory", "") + "Feeds/"
				+ directory + fileName, operationId, "", Integer.valueOf(getSettings().getInt("ClientEventID", 0)));
	}

	@Override
	public <T> void feedinatorCancelled(T cancelCode) {
		// Only a no-connection cancel shows a dialog, and only while attached; other cancel codes
		// pass silently.
		if (cancelCode == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection && isAdded())
			SeedUtils.showNoConnectionDialog(getActivity());
	}

	@Override
	public <T> void feedinatorResults(T results) {
		// Results rebuild the list only at the top level, so an open group is left as is.
		if (isAdded() && isAtTopLevel())
			showPosts();
	}

	// --
	// Cell touches
	// --

	@Override
	public void onExpandClicked(int position) {
		// position indexes mPosts, which holds only while at the top level, and the tapped row
		// must be a group for the cast.
		mOpenGroup = (JSONArray) mPosts.get(position);
		List<Object> posts = new ArrayList<Object>();
		// Opens one level down: each post of the group becomes its own row.
		for (int i = 0; i < mOpenGroup.length(); i++)
			posts.add(mOpenGroup.opt(i));
		setListAdapter(new PostsAdapter(posts));
	}

	@Override
	public void onCollapseClicked(int position) {
		// The position is not used; collapsing always returns to the saved top level.
		setListViewToTopLevel();
	}

	@Override
	public void onCellClicked(String uri) {
		URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(), "", uri);
	}

	/** The group's feeds by name. */
	private class FeedsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFeeds.size();
		}

		@Override
		public Object getItem(int position) {
			return mFeeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The feed's id serves as the row id.
			return mFeeds.get(position)._id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, so only the text and color are reset.
			TextView view = (TextView) (convertView != null ? convertView : View.inflate(getActivity(),
					android.R.layout.simple_list_item_1, null));
			view.setText(mFeeds.get(position).name);
			view.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00")));
			return view;
		}
	}

	/** Posts as timeline cells: slideshows and videos with a picture large, the rest small. */
	private class PostsAdapter extends BaseAdapter {
		private final List<Object> mRows;

		PostsAdapter(List<Object> rows) {
			mRows = rows;
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since posts have no row id here.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled large and small cells apart. getItemViewType must agree
			// with the isLarge choice in getView, or a recycled cell of the wrong class would be
			// reused.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isLarge(getPost(mRows.get(position))) ? 1 : 0;
		}

		private boolean isLarge(JSONObject post) {
			JSONArray images = post.optJSONArray("ImageList");
			// Large requires both a Timeline_Large action type and a non-empty first ImageList
			// entry.
			return CellLayoutType.getTimelineCellForAction(FeedinatorActionType.fromInt(post.optInt("ActionType",
					0))) == CellLayoutType.Timeline_Large && images != null && images.optString(0, "").length() > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = mRows.get(position);
			JSONObject post = getPost(row);
			ListCellTimelineBaseView cell = (ListCellTimelineBaseView) convertView;
			if (cell == null) {
				// Only a new cell gets a class and a listener; a recycled one keeps both.
				cell = isLarge(post) ? new ListCellTimelineLargeView(getActivity(), getSettings(), getSkinPath())
						: new ListCellTimelineSmallView(getActivity(), getSettings(), getSkinPath());
				cell.setOnTimelineTouchedListener(FeedinatorFragment.this);
			}
			JSONArray images = post.optJSONArray("ImageList");
			// The image area shows if there is either a profile image or a first list image.
			boolean hasImage = post.optString("ProfileImageURL", "").length() > 0
					|| (images != null && images.optString(0, "").length() > 0);
			cell.setImageVisibility(hasImage ? View.VISIBLE : View.GONE);
			cell.setGroupPosition(position);
			// Group headers are marked only at the top level.
			cell.setIsGroupHeader(row instanceof JSONArray && isAtTopLevel());
			if (row instanceof JSONArray) {
				// Shows how many more posts the group holds; for example, a group of 4 shows 3.
				cell.setShowMoreText(((JSONArray) row).length() - 1);
				cell.setIsExpanded(false);
			}
			cell.populateImageAndInfo(post);
			return cell;
		}
	}
}
