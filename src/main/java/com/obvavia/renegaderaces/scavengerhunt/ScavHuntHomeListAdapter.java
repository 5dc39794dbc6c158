/*
 * Cursor-backed adapter for the hunt's task rows. newView builds a ScavListCellView from the
 * settings, skin path and unit words, and bindView fills it from the current cursor row. It starts
 * with no cursor and shows rows once the fragment swaps in the loader's cursor. Each bound cell
 * gets its row's _id as its tag, the first row is padded by the header's height, and rows are
 * numbered when the gutter is on.
 */
package com.obvavia.renegaderaces.scavengerhunt;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.renegaderaces.controllers.ListViewHeaderControl;
import com.obvavia.renegaderaces.util.SeedPreferences;

public class ScavHuntHomeListAdapter extends CursorAdapter {
    
    //***************************************************************
    //Constants
    //***************************************************************
    public static final boolean IS_LOGGING = false;
    
    //***************************************************************
    //Fields
    //***************************************************************
    private SeedPreferences mSettings;
    private String mSkinPath;
    private boolean mGutterEnabled;
    private boolean mAltCellBacksEnabled;
    private String mUnitText;
    private String mUnitsText;
    
    private ListViewHeaderControl mContentHeaderControl;
    
    //***************************************************************
    //Constructors
    //***************************************************************
    public ScavHuntHomeListAdapter(Context context, SeedPreferences settings, String skinPath, String unitText, String unitsText)
    {
        // The adapter gets a null cursor and flags 0, so no cursor is held until swapCursor
        // supplies one.
        super(context, null, 0);
        init(settings, skinPath, unitText, unitsText);
    }
    
    protected void init(SeedPreferences settings, String skinPath, String unitText, String unitsText)
    {
        setSettings(settings);
        setSkinPath(skinPath);
        mUnitText = unitText;
        mUnitsText = unitsText;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
        log("Binding view for item at position " + cursor.getPosition() + " cursor count " + cursor.getCount());
        
        ScavListCellView cellView;
        try
        {
            // Views of any other type are left unbound.
            cellView = (ScavListCellView)view;
        }
        catch(ClassCastException ce)
        {
            ce.printStackTrace();
            return;
        }
        //so here we have the first cell. We want to pad it by the height of the header so that it starts below the header
        //rather than behind it. However, bindview could get called multiple times, so if we don't un-pad the non-first cells
        //we end up padding off the screen
        if(mContentHeaderControl != null && cursor.isFirst())
        {
            // The header's height is read at bind time, and a header that hasn't been laid out yet
            // reports 0.
            view.setPadding(0, mContentHeaderControl.getHeight(), 0, 0);
        }
        else
        {
            // A recycled view can land in any row, so non-first rows clear the padding a previous
            // first-row bind may have set.
            view.setPadding(0, 0, 0, 0);
        }
        cellView.populateImageAndInfo(cursor);
        // The fragment's onItemClick reads this tag to open the task.
        cellView.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
        // Both the adapter flag and the cell's own flag must be on; the number is 1-based, so the
        // third row shows 3.
        if (isGutterEnabled() && cellView.isGutterEnabled()) {
            log("Adding gutter info for item at position " + cursor.getPosition());
            cellView.setGutterInfo(cursor.getPosition() + 1);
        }
    }

    /**
     * Create a new ScavListCellView to be used with a content cell. 
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        ScavListCellView cellView = new ScavListCellView(context, getSettings(), getSkinPath(), mUnitText, mUnitsText);
        cellView.setMarginsForList();
        cellView.disableHeader();
        log("Creating NEW view of type " + getItemViewType(cursor.getPosition()));
        // The gutter choice is fixed when the view is created, and bindView still checks the
        // cell's own flag before numbering.
        if (isGutterEnabled()) 
            cellView.enableGutter();
        else 
            cellView.disableGutter();
        
        return cellView;
    }
    
    public static void log(String msg) {
        if (IS_LOGGING)
            Log.i("ScavHuntHomeListAdapter", msg);
    }

    public String getSkinPath() {
        return mSkinPath;
    }

    protected void setSkinPath(String skinPath) {
        mSkinPath = skinPath;
    }

    public SeedPreferences getSettings() {
        return mSettings;
    }

    public void setSettings(SeedPreferences settings) {
        this.mSettings = settings;
    }
    
    public boolean isGutterEnabled() {
        return mGutterEnabled;
    }

    public void setGutterEnabled(boolean gutterEnabled) {
        this.mGutterEnabled = gutterEnabled;
    }

    public boolean isAltCellBacksEnabled() {
        return mAltCellBacksEnabled;
    }

    public void setAltCellBacksEnabled(boolean altCellBacksEnabled) {
        this.mAltCellBacksEnabled = altCellBacksEnabled;
    }
    
    public void setContentHeader(ListViewHeaderControl lvhc)
    {
        // The fragment sets this after building the header; until then bindView applies no header
        // padding.
        mContentHeaderControl = lvhc;
    }
}
