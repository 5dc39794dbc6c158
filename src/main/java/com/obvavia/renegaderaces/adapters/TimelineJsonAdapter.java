/*
 * Loads a JSON array of timeline items from a file, drops events that lie too far in the future,
 * and serves what remains to an expandable list. Each top-level entry is either a single item or a
 * nested array whose first element is the group header and whose other elements are its children.
 * For each item a bitmask of TimelineCellParams flags is built, and getView uses that mask both to
 * decide whether a recycled cell can be reused and to configure it. Until setJsonFile is called,
 * the list is empty; setContentHeader only changes the top padding of the first cell.
 */
package com.obvavia.renegaderaces.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obvavia.renegaderaces.controllers.ListViewHeaderControl;
import com.obvavia.renegaderaces.enums.CellLayoutType;
import com.obvavia.renegaderaces.enums.EnumUtil;
import com.obvavia.renegaderaces.enums.FeedinatorActionType;
import com.obvavia.renegaderaces.enums.TimelineCellParams;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.views.ListCellTimelineBaseView;
import com.obvavia.renegaderaces.views.ListCellTimelineLargeView;
import com.obvavia.renegaderaces.views.ListCellTimelineSmallView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineJsonAdapter extends BaseExpandableListAdapter{

	private static final String LOG_TAG = "TimelineJsonAdapter";
	private static final boolean IS_LOGGING = false;
	
	public static final String SETTING_UPCOMING_INTERVAL = "TimelineUpcomingEventsMinutes";
	public static final int DEFAULT_UPCOMING_INTERVAL = 15;
		
	protected Context mContext;
	protected JsonParser mJsonParser;
	protected MappingJsonFactory mJsonFactory;
	protected File mJsonFile;
    /**
     * After cleaning, each element is either a JSONObject or a JSONArray of at least two objects,
     * and every group/child method relies on that shape.
     */
    protected JSONArray mRootNode;
    protected ListViewHeaderControl mContentHeaderControl;
    protected SeedPreferences mSettings;
    /**
     * Ends in a %1$s placeholder, so the cell views given this pattern can substitute a name
     * inside the chosen skin folder.
     */
    protected String mSkinPath;
    protected ListCellTimelineBaseView.OnTimelineTouchedListener mOnTimelineTouchedListener;
	
	public TimelineJsonAdapter(Context context, SeedPreferences settings,
			String skin, ListCellTimelineBaseView.OnTimelineTouchedListener listener) {
		mContext = context;
		mSettings = settings;
		mJsonFactory = new MappingJsonFactory();
		mOnTimelineTouchedListener = listener;
		
		StringBuilder skinPath = new StringBuilder();
		skinPath.append(FileUtils.getCacheDirectory(mContext, "skins", false, true).getPath());
		skinPath.append("/");
		skinPath.append(skin);
		skinPath.append("/%1$s");
		mSkinPath = skinPath.toString();	
        
	    // Starting with an empty array lets getGroupCount return 0 and isEmpty return true before
	    // any file is loaded.
	    mRootNode = new JSONArray();
	}
	
	public void setJsonFile(File jsonFile){
		mJsonFile = jsonFile;
		parseJsonFile();
	}
	
	/**
	 * If loading or parsing throws, mRootNode keeps its previous contents, because it is only
	 * reassigned after a successful parse.
	 */
	protected void parseJsonFile() {

		try {
			String json = FileUtils.loadFile(mJsonFile.getPath(), mContext);
            mRootNode = new JSONArray(json);
            
            // The window is read from settings in minutes; with the default 15 the cutoff is now
            // plus 900000 ms.
            long eventCutoffTime = System.currentTimeMillis() + (mSettings.getInt(SETTING_UPCOMING_INTERVAL,
            		DEFAULT_UPCOMING_INTERVAL) * 1000 * 60);
            
            mRootNode = cleanFutureEvents(mRootNode, eventCutoffTime);
	        
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works recursively: a nested group is cleaned first, then kept as an array if two or more
	 * items survive, unwrapped to its single item if one survives, and dropped if none do. This
	 * keeps the invariant that every remaining array has a header plus at least one child.
	 */
	protected JSONArray cleanFutureEvents(JSONArray rootNode, long cutoffTimeInMillis){
		JSONArray cleanedNode = new JSONArray();
		JSONObject currentNode;
		JSONArray eventGroupNode;
		JSONArray currentGroup;
		for(int i = 0; i < rootNode.length(); i++){
				
			eventGroupNode = rootNode.optJSONArray(i);
				
			if(eventGroupNode != null){
				currentGroup = cleanFutureEvents(eventGroupNode, cutoffTimeInMillis);
					
				if(currentGroup.length() >= 2)
					cleanedNode.put(currentGroup);
				else if(currentGroup.length() == 1)
					try {
						cleanedNode.put(currentGroup.get(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else{
				currentNode = rootNode.optJSONObject(i);
				
				if(currentNode != null){
						
					// CreationDate is in seconds, so it is scaled to milliseconds before
					// comparing. A missing date gives -1 * 1000 = -1000, which is before any
					// current time, so such items are kept.
					int actionID = currentNode.optInt("ActionType", -1);
						
					// Items with FeedGroupID -2 are compared against the current time rather than
					// the look-ahead cutoff, so none of them are shown early.
					if(currentNode.optInt("FeedGroupID", -1) == -2){
						long creationDate = currentNode.optLong("CreationDate", -1) * 1000;
						
						if(creationDate == -1 || creationDate <= System.currentTimeMillis()){
							cleanedNode.put(currentNode);
						}
					}
					else if(actionID ==  FeedinatorActionType.OpenEvent.toInt()){
						long creationDate = currentNode.optLong("CreationDate", -1) * 1000;
						
						if(creationDate == -1 || creationDate <= cutoffTimeInMillis)
							cleanedNode.put(currentNode);
					}
					else
						cleanedNode.put(currentNode);
				}
			}
		}
		return cleanedNode;
	}

	/** Toggle log info **/
	protected static void log( String message)
	{
		if(IS_LOGGING)
		    Log.d(LOG_TAG, message);
	}
	
	@Override
	public int getGroupType(int groupPosition) {
		int type = 0;
		JSONArray multiCell = mRootNode.optJSONArray(groupPosition);
		if(multiCell != null){
			type = getItemViewType(multiCell.optJSONObject(0));
			type |= TimelineCellParams.MultiCell.toInt();
		}else{
			type = getItemViewType(mRootNode.optJSONObject(groupPosition));
		}
		
		if(groupPosition == 0)
			type |= TimelineCellParams.IsFirstOnTimeline.toInt();
		
		return type;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// getChild can return null for an out-of-range child; getItemViewType then throws inside
		// its try block and yields 0, so the type here is just IsChild.
		JSONObject item = (JSONObject)getChild(groupPosition, childPosition);
		int type =  getItemViewType(item);
		
		type |= TimelineCellParams.IsChild.toInt();
		
		return type;
	}
		
	/**
	 * Any missing key or wrong type throws, and the catch returns whatever flags were set before
	 * the failure. For example, an item lacking Title keeps only its image flag.
	 */
	public int getItemViewType(JSONObject item){
		int type = 0;
		try {
			
			FeedinatorActionType actionType;
			actionType = FeedinatorActionType.fromInt(item.getInt("ActionType"));
			
			// An image is shown when ShowImage is true and there is a non-empty ImageList or a
			// ProfileImageURL. Slideshow and video items are the exception: they also need a
			// ProfileImageURL.
			if(item.getBoolean("ShowImage") 
					&& ((item.get("ImageList") instanceof JSONArray && ((JSONArray)item.get("ImageList")).length() > 0)
					|| item.getString("ProfileImageURL").length() > 0)
				 && !((actionType == FeedinatorActionType.OpenSlideshow 
						|| actionType == FeedinatorActionType.OpenVideo) 
						&&
						item.getString("ProfileImageURL").length() <= 0)){
				type |= TimelineCellParams.ShowImage.toInt();
			}
			if(item.getString("Title").length() > 0)
				type |= TimelineCellParams.ShowTitle.toInt();
			if(item.getString("Content").length() > 0)
				type |= TimelineCellParams.ShowContent.toInt();
			
			// UseLargeCell and IsEvent are exclusive: an OpenEvent item mapped to the large layout
			// with a usable first image gets only the large flag.
			if(CellLayoutType.getTimelineCellForAction(actionType) == CellLayoutType.Timeline_Large &&
					item.optJSONArray("ImageList").getString(0).length() > 0)
				type |= TimelineCellParams.UseLargeCell.toInt();
			else if (actionType == FeedinatorActionType.OpenEvent)
				type |= TimelineCellParams.IsEvent.toInt();
			

		} catch (Exception e) {
			e.printStackTrace();
		} 
		return type;
	}
	
	/**
	 * Adds every flag value to 1. If the flags are distinct powers of two, such as 1, 2 and 4, the
	 * count is 8, so every possible mask from 0 to 7 is a valid type index below the count.
	 */
	public int getViewTypeCount(){
    	int count = 1;
    	for (TimelineCellParams param : TimelineCellParams.values()) {
    		count += param.toInt();
		}
    	return count;
    }

	@Override
	public int getGroupTypeCount() {
		return getViewTypeCount();
	}

	@Override
	public int getChildTypeCount() {
		return getViewTypeCount();
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		log("POS: " + groupPosition);
		
		
		// For a group, getGroup returns the header item, so gutter and content come from the first
		// element of a nested array.
		JSONObject item = (JSONObject)getGroup(groupPosition);
		
		int cellType = getGroupType(groupPosition);
		
		ListCellTimelineBaseView timelineCell = (ListCellTimelineBaseView)getView(convertView, item, cellType, groupPosition);
		
		timelineCell.setGroupPosition(groupPosition);
		
		// Only header cells show the "more" text with their child count and track expansion;
		// single items are always drawn collapsed.
		if(timelineCell.isGroupHeader()){
			timelineCell.setShowMoreText(getChildrenCount(groupPosition));
			log("         Is expanded:  " + (isExpanded ? "TRUE" : "FALSE"));
			timelineCell.setIsExpanded(isExpanded);
		}else{
			log("         Is expanded:  FALSE");
			timelineCell.setIsExpanded(false);
		}
		
		getGutterInfo(item, timelineCell);
				
		return timelineCell;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		log("         ");
		log("POS: " + groupPosition + "   CHILD: " + childPosition);
		
		JSONObject item = (JSONObject)getChild(groupPosition, childPosition);
		
		int cellType = getChildType(groupPosition, childPosition);
		
		ListCellTimelineBaseView timelineCell = (ListCellTimelineBaseView)getView(convertView, item, cellType, groupPosition);
		
		timelineCell.setGroupPosition(groupPosition);
		
		timelineCell.setIsExpanded(false);
		
		log("         Is last child:  " + (isLastChild ? "TRUE" : "FALSE"));
		timelineCell.setIsLastChildInGroup(isLastChild);
				
		return timelineCell;
	}
	
	/**
	 * Reuses convertView when possible. If the stored type equals the new one, configuration is
	 * skipped and only the content is repopulated. If the types differ but both are small (or both
	 * large), the same instance is reconfigured. A new Large or Small view is created only when
	 * the view is missing or its size class changes.
	 */
	public View getView(View convertView, JSONObject item, int currentCellType, int groupPosition){
		ListCellTimelineBaseView timelineCell = null;
		
		boolean currentCellIsLarge = EnumUtil.hasFlag(currentCellType, TimelineCellParams.UseLargeCell);
		
		boolean viewIsNew = false;
		boolean cellIsDifferent = false;
		boolean viewWasLarge = false;
		boolean newCellNeeded = false;
		int convertViewType = 0;
		
		if(convertView != null){
			timelineCell = (ListCellTimelineBaseView)convertView;
			
			convertViewType = timelineCell.getStoredAdapterType();
			
			cellIsDifferent = (convertViewType != currentCellType);
			
			if(cellIsDifferent){
				viewWasLarge = EnumUtil.hasFlag(convertViewType, TimelineCellParams.UseLargeCell);
				
				newCellNeeded = (viewWasLarge != currentCellIsLarge);
			}
				
		}else{
			viewIsNew = true;
			newCellNeeded = true;
		}

		log("         ConvertView: " + ((convertView == null) ? "n/a" : 
			((viewWasLarge ? "Large" : "Small") + " " + convertViewType))
			+ "  CurrentView: " + (currentCellIsLarge ? "Large" : "Small")
			 + " " + currentCellType);
		
		if(viewIsNew || cellIsDifferent){

			// New cells are the only ones that need the timeline, gutter and touch listener set
			// up; recycled cells already carry them.
			if(newCellNeeded){
				if(currentCellIsLarge){
					log("         Creating a new view:  " + ListCellTimelineLargeView.class.getName());
					timelineCell = new ListCellTimelineLargeView(mContext, mSettings, mSkinPath);
				}else{
					log("         Creating a new view:  " + ListCellTimelineSmallView.class.getName());
					timelineCell = new ListCellTimelineSmallView(mContext, mSettings, mSkinPath);
				}
					
				timelineCell.enableTimeLine();
				timelineCell.enableGutter();

				timelineCell.setOnTimelineTouchedListener(mOnTimelineTouchedListener);
			}
			
			// Storing the type lets the next recycling pass compare it with the type wanted there.
			timelineCell.storeAdapterType(currentCellType);
			
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowImage))
				timelineCell.setImageVisibility(View.VISIBLE);
			else
				timelineCell.setImageVisibility(View.GONE);
						
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowTitle))
				timelineCell.setRow1Visibility(View.VISIBLE);
			else
				timelineCell.setRow1Visibility(View.GONE);
			
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowContent))
				timelineCell.setRow2Visibility(View.VISIBLE);
			else 
				timelineCell.setRow2Visibility(View.GONE);
			
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.IsEvent)){
				timelineCell.setIsEventCell(true);
			}else{
				timelineCell.setIsEventCell(false);
			}
			
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.IsChild)){
				log("         Is child:  TRUE");
				timelineCell.setIsChildListItem(true);
			}else{
				log("         Is child:  FALSE");
				timelineCell.setIsChildListItem(false);
			}
			
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.MultiCell)){
				log("         Group header:  TRUE");
				timelineCell.setIsGroupHeader(true);			
			}else{
				log("         Group header:  FALSE");
				timelineCell.setIsGroupHeader(false);
			}
			
			if(EnumUtil.hasFlag(currentCellType, TimelineCellParams.IsFirstOnTimeline)){
				log("         First on timeline:  TRUE");
				timelineCell.setIsFirstOnTimeline(true);
				
				if(mContentHeaderControl != null){
					// The extra top padding (header height plus 20) keeps the first cell from
					// sitting under the content header; every other cell resets padding to 0
					// because a recycled view may have been the first one before.
					timelineCell.setPadding(0, mContentHeaderControl.getHeight() + 20, 0, 0);
				}else
					timelineCell.setPadding(0, 0, 0, 0);				
			}else{
				timelineCell.setIsFirstOnTimeline(false);
				timelineCell.setPadding(0, 0, 0, 0);
			}
		}
		
		timelineCell.populateImageAndInfo(item);
		
		return timelineCell;
	}

	
	/**
	 * CreationDate is read in seconds. If it is missing, the exception is caught and the cell
	 * keeps whatever gutter text it had before.
	 */
	private void getGutterInfo(JSONObject item, ListCellTimelineBaseView cellView){
		//grab and display gutter text elements
		try {
			SimpleDateFormat d;
			String monthDay;
			String time;
			String amPm;
			TimeZone tz = TimeZone.getDefault();
			
			long seconds = item.getLong("CreationDate");
			Date then = new Date(seconds * 1000);
			Calendar thenCal = new GregorianCalendar(tz);
			thenCal.setTimeInMillis(seconds * 1000);
			Calendar nowCal = new GregorianCalendar(tz);
			nowCal.setTimeInMillis(System.currentTimeMillis());
			
			// Items from today show only the time; others also show month/day without leading
			// zeros, formatted in the default time zone.
			if(thenCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)
					&& thenCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)){
				monthDay = "";
			}
			else {
				d = new SimpleDateFormat("M/d");
				d.setTimeZone(tz);
				monthDay = d.format(then);
			}
    	 	
			d = new SimpleDateFormat("h:mm");
			d.setTimeZone(tz);
			time = d.format(then);
			
			d = new SimpleDateFormat("a");
			d.setTimeZone(tz);
			amPm = d.format(then).toUpperCase();
			
			cellView.setGutterInfo(monthDay, time, amPm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void setContentHeader(ListViewHeaderControl lvhc){
		mContentHeaderControl = lvhc;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		Object item = null;
		JSONArray itemList = null;
		// For a nested group the header is element 0; otherwise the item itself is returned, or
		// null if the position holds neither type.
		if((itemList = mRootNode.optJSONArray(groupPosition)) != null)
			item = itemList.opt(0);
		else 
			item = mRootNode.optJSONObject(groupPosition);
		
		return item;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray itemList = mRootNode.optJSONArray(groupPosition);
		if(itemList != null)
			return itemList.optJSONObject(childPosition + 1);
		else
			return null;
	}

	@Override
	public int getGroupCount() {
		return mRootNode.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray itemList = mRootNode.optJSONArray(groupPosition);
		if(itemList != null)
			return itemList.length() - 1;
		else
			return 0;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within a group and repeat across groups, consistent with
		// hasStableIds returning false.
		return childPosition;
	}
	
	@Override
	public boolean isEmpty() {
		return mRootNode == null || mRootNode.length() == 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
