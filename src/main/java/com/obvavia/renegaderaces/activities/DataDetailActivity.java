/*
 * Shows detail pages for items of one data type in a pager whose adapter starts with a one-row
 * cursor holding the requested id. When paging is allowed, a loader fetches the ids of the paging
 * set in their given order, and the pager moves to the requested item. The toolbar menu is built
 * from a cached ToolBarHolder (favorite state, total favorites, notes), which is copied from the
 * current fragment's detail object whenever its data loads or the page changes. Menu actions are
 * passed on to the fragment the adapter reports as current. Lifecycle callbacks notify
 * MemoryManager, and onDestroy detaches the adapter and unbinds drawables.
 */
package com.obvavia.renegaderaces.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.AppConstants;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.adapters.DataDetailStatePagerCursorAdapter;
import com.obvavia.renegaderaces.controllers.NotesDialogControl;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DetailSettingsFlags;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.fragments.DataDetailFragment;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.ViewPager;

public class DataDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, NotesDialogControl.OnNoteDialogListener, DataDetailFragment.OnDataDetailFragmentListener {

    /**
     * Id of the item being shown. It starts from the intent extras and is overwritten by
     * refreshOptionsMenu with the current page's object id, so the notes dialog always targets the
     * visible item. onLoadFinished uses it to find the starting page.
     */
    protected long mID;
    protected long mInstanceID;
    protected ViewPager mPager;
    protected DataDetailStatePagerCursorAdapter mAdapter;
    protected boolean mPagingEnabled;
    /**
     * Ids to page through, in display order. It may be null; the loader that reads it is only
     * started after instantiatePager has checked for null and for at least two entries.
     */
    protected int[] mPagingSet;

    protected DataType mDataType;
    protected int mDataTypeIndex;

    /**
     * Settings key prefix derived from the data type and its index, used for every per-type flag
     * lookup in the menu and drawable code.
     */
    protected String mSettingsPrefix;

    /**
     * Toolbar state of the current item. Until refreshOptionsMenu runs, it holds false and nulls,
     * so the menu first shows an unfavorited icon with no count.
     */
    protected ToolBarHolder mToolBarHolder;

    /**
     * Filled once in onCreate and then used as the target density for the toolbar icons.
     */
    protected DisplayMetrics mMetrics;

    /**
     * A null totalFavorites means no count is known, which makes the icon load straight from the
     * skin instead of being rendered with an overlay.
     */
    protected class ToolBarHolder {
        boolean isFavorited;
        Integer totalFavorites;
        String notes;

        public ToolBarHolder() {
        }
    }

    /**
     * Without extras, only a toast is shown, and the pager, root view and toolbar holder stay
     * unset; onDestroy checks the pager and the root view for exactly that case.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        MemoryManager.activityCreate(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_detail);

        Bundle extras;

        // The saved bundle holds the intent's extras, as stored by onSaveInstanceState, so a
        // recreated activity reads the same values it first received.
        if (savedInstanceState != null) {
            extras = savedInstanceState.getBundle("com.seedlabs.all_extras");
        } else {
            extras = getIntent().getExtras();
        }

        if (extras == null) {
            new Exception("Extras is null.").printStackTrace();
            Toast.makeText(DataDetailActivity.this, R.string.crash_toast_text, Toast.LENGTH_LONG).show();
        } else {
            mID = extras.getLong("com.seedlabs.id");
            mInstanceID = Instance.getSelectedInstanceId(getSettings());

            mDataType = DataType.fromInt(extras.getInt("com.seedlabs.detail_type"));
            mDataTypeIndex = extras.getInt("com.seedlabs.generic_list_number", 0);
            // For example, the title below is read from the setting named "Term" followed by this
            // prefix.
            mSettingsPrefix = DataType.getSettingsPrefix(mDataType, mDataTypeIndex);

            mPagingSet = extras.getIntArray("com.seedlabs.pagingSet");
            // Paging defaults to on when the extra is absent; instantiatePager still applies its
            // other conditions.
            mPagingEnabled = extras.getBoolean("com.seedlabs.pagingEnabled", true);

            mToolBarHolder = new ToolBarHolder();
            mMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

            Resources resources = getResources();

            View rootView = findViewById(R.id.layout_root);
            Drawable backgroundDrawable = new BitmapDrawable(resources, String.format(getSkinPath(), "back_detail.png"));
            // setBackground is used from Jelly Bean on and setBackgroundDrawable before that; the
            // TargetApi annotation covers the newer call.
            if (AppConstants.SUPPORTS_JELLY_BEAN) {
                rootView.setBackground(backgroundDrawable);
            } else {
                rootView.setBackgroundDrawable(backgroundDrawable);
            }

            // The root view is kept so that onDestroy can unbind its drawables.
            setRootView(rootView);

            // Display Action Bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Display home, up and the custom view
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);
            getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title.png")));

            // Display split action bar on bottom
            getSupportActionBar().setSplitBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_toolbar.png")));
            // Adds the my schedule button to the custom action bar only when the conditions in
            // setupCustomActionBar hold.
            setupCustomActionBar();

            if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
                String settingsPrefix = DataType.getSettingsPrefix(mDataType, mDataTypeIndex);
                // The title comes from the per-type "Term" setting, with an empty default.
                getSupportActionBar().setTitle(getSettings().getString("Term" + settingsPrefix, ""));
                getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // Runs last because it needs mID, the data type and the paging fields set above.
            instantiatePager();
        }
    }

    /**
     * Called to save the state and other data. It saves the intent data on the
     * current instance.
     * 
     * @param savedInstanceState
     *            Bundle containing data from the save state.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The intent's extras are stored rather than the current mID, so after recreation the
        // activity reopens on the item it was launched with, not the page the user swiped to.
        savedInstanceState.putBundle("com.seedlabs.all_extras", this.getIntent().getExtras());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called when the activity resumes. Notifies the memory manager.
     */
    @Override
    public void onResume() {
        super.onResume();

        MemoryManager.activityResume(this);
    }

    /**
     * Called on pausing the activity. Notifies the memory manager.
     */
    @Override
    public void onPause() {
        super.onPause();

        MemoryManager.activityPause(this);
    }

    /**
     * Called on the stop of the activity. Notifies the memory manager.
     */
    @Override
    public void onStop() {
        super.onStop();

        MemoryManager.activityStop(this);

    }

    /**
     * Called when the activity is destroyed. Cleans up views by unbinding
     * drawables and clears the adapter for the ViewPager.
     */
    @Override
    protected void onDestroy() {

        // The adapter is detached before the pager reference is dropped. Without extras neither
        // the pager nor the root view was set up.
        if (mPager != null) {
            mPager.setAdapter(null);
        }

        mPager = null;

        if (getRootView() != null) {
            SeedUtils.unbindDrawables(getRootView());
        }
        setRootView(null);

        super.onDestroy();
        // SQLite memory is released after the superclass teardown has run.
        SQLiteDatabase.releaseMemory();

        MemoryManager.activityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates a loader that selects the ids of the paging set, ordered as they
     * appear in the paging set.
     * 
     * @param id
     *            Id of the loader.
     * @param args
     *            Arguments for the loader.
     * @return CursorLoader for the paging set.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The content URI comes from the sql_uri format string filled with the package name. The
        // whole statement is passed in the selection argument, with a null projection and sort
        // order.
        String authority = String.format(getString(R.string.sql_uri), getPackageName());
        StringBuffer query = new StringBuffer();
        StringBuffer order = new StringBuffer(" ORDER BY CASE _id ");
        query.append("SELECT _id FROM ");
        query.append(SeedUtils.getTableNameForDataType(mDataType));
        query.append(" WHERE _id IN (");
        // Builds both the IN list and a CASE ordering so rows come back in paging-set order. For
        // mPagingSet {7, 3, 9} it yields "SELECT _id FROM table WHERE _id IN (7, 3, 9) ORDER BY
        // CASE _id WHEN 7 THEN 0 WHEN 3 THEN 1 WHEN 9 THEN 2 END". The closing parenthesis and END
        // are only added on the last element, so the set must be non-empty, which instantiatePager
        // guarantees.
        for (int i = 0; i < mPagingSet.length; i++) {
            order.append(" WHEN ");
            order.append(mPagingSet[i]);
            order.append(" THEN ");
            order.append(i);
            query.append(mPagingSet[i]);
            if (i < mPagingSet.length - 1) {
                query.append(", ");
            } else {
                query.append(") ");
                order.append(" END");
            }
        }
        query.append(order);

        return new CursorLoader(this, Uri.parse(authority), null, query.toString(), null, null);
    }

    /**
     * This method is called when the loader created on initialization has
     * finished. It finds the index of the current item, swaps the cursor into
     * the adapter and shows that item on the pager.
     * 
     * @param loader
     *            Loader that was created by the manager.
     * @param data
     *            Cursor resulting from the loader's query.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {

            // Counts the rows before the one matching mID. For rows 7, 3, 9 and mID 3, current
            // ends at 1. If no row matches, current ends equal to the row count.
            int current = 0;

            final int idColumnIndex = data.getColumnIndex("_id");

            if (data.moveToFirst()) {
                do {
                    if (mID == data.getLong(idColumnIndex)) {
                        break;
                    }
                    current++;
                } while (data.moveToNext());
            }

            // Replaces the initial one-row cursor with the full ordered list, then refreshes the
            // pager and jumps to the matched position.
            mAdapter.swapCursor(data, current);
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(current);
        }
    }

    /**
     * This method is called when the loader is reset. It swaps the cursor out
     * of the adapter and closes it.
     * 
     * @param loader
     *            Loader that was created by the manager.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter returns the cursor it held, and that cursor is closed here.
        Cursor cursor = mAdapter.swapCursor(null, 0);
        cursor.close();
    }

    @Override
    protected boolean containsActionBar() {
        return true;
    }

    @Override
    protected boolean showMySchedButtonInActionBar() {
        return false;
    }

    /**
     * Each button is added only when its per-type flag is set, in the order bookmarks, share,
     * notes. Icons reflect mToolBarHolder, so calling invalidateOptionsMenu after the holder
     * changes redraws them. On screens with a density of 2.0 or more, each icon's target density
     * is set from mMetrics.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        BitmapDrawable backgroundDrawable;

        if (SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.FavoritesEnabled)) {

            backgroundDrawable = getFavoriteDrawable();
            if (getResources().getDisplayMetrics().density >= 2.0) {
                backgroundDrawable.setTargetDensity(mMetrics);
            }

            menu.add(0, R.id.detail_actionbar_bookmarks, 1, "Bookmarks").setIcon(backgroundDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.ShareStatus)) {

            backgroundDrawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_share.png"));
            if (getResources().getDisplayMetrics().density >= 2.0) {
                backgroundDrawable.setTargetDensity(mMetrics);
            }

            menu.add(0, R.id.detail_actionbar_share, 2, "Share").setIcon(backgroundDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.UseNotes)) {

            backgroundDrawable = getNotesDrawable();
            if (getResources().getDisplayMetrics().density >= 2.0) {
                backgroundDrawable.setTargetDensity(mMetrics);
            }

            menu.add(0, R.id.detail_actionbar_notes, 3, "Notes").setIcon(backgroundDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch except the fallback to the superclass reports the item as handled.
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.detail_actionbar_share) {
            socialTouch(null);
        } else if (item.getItemId() == R.id.detail_actionbar_notes) {
            notesDialogOpen();
        } else if (item.getItemId() == R.id.detail_actionbar_bookmarks) {
            // toggle selected state
            mToolBarHolder.isFavorited = favoriteTouch(true);
            if (mToolBarHolder.totalFavorites != null) {
                mToolBarHolder.totalFavorites += mToolBarHolder.isFavorited ? 1 : -1;
                if (mToolBarHolder.totalFavorites < 0) {
                    mToolBarHolder.totalFavorites = 0;
                }
            }

            BitmapDrawable backgroundDrawable = getFavoriteDrawable();
            if (getResources().getDisplayMetrics().density >= 2.0) {
                backgroundDrawable.setTargetDensity(mMetrics);
            }

            item.setIcon(backgroundDrawable);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Delegates to the fragment the adapter reports as current and returns its result unchanged.
     */
    public boolean favoriteTouch(Boolean getFavoriteOnly) {
        return ((DataDetailFragment) mAdapter.getCurrentItem()).favoriteTouch(getFavoriteOnly);
    }

    /**
     * Passes a share request on to the current detail fragment.
     * 
     * @param customNote
     *            Optional note to include in the share, may be null.
     */
    public void socialTouch(String customNote) {
        ((DataDetailFragment) mAdapter.getCurrentItem()).socialTouch(customNote);
    }

    /**
     * The button requires that multiple-instance schedules are off, my schedule is not hidden, and
     * favorites are enabled for the "Event" prefix, whatever this activity's own data type is. It
     * is right-aligned, vertically centered, and given a 15dp right margin converted to pixels; at
     * density 2.0 that is 30 pixels.
     */
    public void setupCustomActionBar() {

        boolean showCustomActionBar = false;

        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.MultipleInstanceSchedules) && !SeedPreferences.hasFlag(GeneralSettingsFlags.HideMySchedule) && SeedPreferences.hasFlag("Event", UserDataFlags.FavoritesEnabled)) {
            showCustomActionBar = true;
        }

        if (showCustomActionBar) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout actionBarLayout = (RelativeLayout) findViewById(R.id.detail_custom_action_bar);
            CTComponentActionBarButton mySchedActionbarButton = new CTComponentActionBarButton(DataDetailActivity.this, "button_title_bookmarks.png");
            mySchedActionbarButton.setId(R.id.my_schedule_action_item);
            mySchedActionbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataDetailActivity.this.onMySchedulePressed();
                }
            });

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            actionBarLayout.addView(mySchedActionbarButton, params);
        }
    }

    /**
     * This activity is passed as the dialog's listener, so saving or sharing comes back through
     * notesDialogSaved and shareNotesTouch. mID identifies the item whose notes are edited.
     */
    public void notesDialogOpen() {

        NotesDialogControl myDialog = new NotesDialogControl(this, mDataType, getSettings(), getSkin(), getResources().getString(R.string.dialog_notes_title), this, mID);
        myDialog.show();

    }

    @Override
    public void shareNotesTouch(String newNoteText) {

        // Shares the current item with the note text as its custom note.
        socialTouch(newNoteText);

    }

    @Override
    public void notesDialogSaved(String newNoteText) {

        ((DataDetailFragment) mAdapter.getCurrentItem()).updateNotes(newNoteText);

        // The note is cached so that the rebuilt menu picks the notes on or off icon through
        // getNotesDrawable.
        mToolBarHolder.notes = newNoteText;

        invalidateOptionsMenu();

    }

    /*
     * getFavoriteDrawable Get drawable indicating current favorite state
     */
    protected BitmapDrawable getFavoriteDrawable() {
        // Returns null when favorites are disabled for this prefix. Its callers are
        // onCreateOptionsMenu, behind the same flag check, and the bookmarks item handler, which
        // exists only when that flag is set.
        BitmapDrawable drawable = null;

        if (!SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.FavoritesEnabled)) {
            drawable = null;
        } else {

            int colorFavoriteSelected = ColorUtils.parseColorSetting(getSettings().getString("ButtonTextSelectedColor", ""));
            int colorFavoriteUnselected = ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor", ""));
            // Events use the bookmarks images and every other type uses the favorites images. The
            // on or off variant follows isFavorited, with the selected text color for on and the
            // unselected color for off. A known count routes the image through
            // overlayTotalFavorites; otherwise the file is loaded directly.
            if (mDataType == DataType.Event) {
                if (!mToolBarHolder.isFavorited) {
                    if (mToolBarHolder.totalFavorites != null) {
                        drawable = new BitmapDrawable(getResources(), overlayTotalFavorites("button_toolbar_bookmarks_off.png", colorFavoriteUnselected));
                    } else {
                        drawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_bookmarks_off.png"));
                    }
                } else if (mToolBarHolder.totalFavorites != null) {
                    drawable = new BitmapDrawable(getResources(), overlayTotalFavorites("button_toolbar_bookmarks_on.png", colorFavoriteSelected));
                } else {
                    drawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_bookmarks_on.png"));
                }
            } else {
                if (!mToolBarHolder.isFavorited) {
                    if (mToolBarHolder.totalFavorites != null) {
                        drawable = new BitmapDrawable(getResources(), overlayTotalFavorites("button_toolbar_favorites_off.png", colorFavoriteUnselected));
                    } else {
                        drawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_favorites_off.png"));
                    }
                } else if (mToolBarHolder.totalFavorites != null) {
                    drawable = new BitmapDrawable(getResources(), overlayTotalFavorites("button_toolbar_favorites_on.png", colorFavoriteSelected));
                } else {
                    drawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_favorites_on.png"));
                }
            }

        }

        return drawable;
    }

    /*
     * overlayTotalFavorites Given "iconName" and a color value, create a new
     * Bitmap of the text + icon arrangement
     */
    protected Bitmap overlayTotalFavorites(String favIconName, int textColor) {

        // Events and other types inflate different layouts, matching the bookmarks and favorites
        // icon sets.
        final RelativeLayout favLayout;
        if (mDataType == DataType.Event) {
            favLayout = (RelativeLayout) View.inflate(this, R.layout.detail_total_bookmarks_visible, null);
        } else {
            favLayout = (RelativeLayout) View.inflate(this, R.layout.detail_total_favorites_visible, null);
        }

        favLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set icon
        ImageView favImage = (ImageView) favLayout.findViewById(R.id.detail_favorites_icon);
        BitmapDrawable favDrawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), favIconName));
        favDrawable.setTargetDensity(mMetrics);
        favImage.setImageDrawable(favDrawable);

        TextView totalFav = (TextView) favLayout.findViewById(R.id.detail_total_favorites);

        // Without TotalFavoritesEnabled, the count view is GONE, so the rendered bitmap holds only
        // the icon even though a count is known.
        if (SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.TotalFavoritesEnabled)) {
            totalFav.setVisibility(View.VISIBLE);
            totalFav.setTextColor(textColor);
            totalFav.setTypeface(Typeface.DEFAULT_BOLD);
            totalFav.setText(StringUtils.formatUserDataText(mToolBarHolder.totalFavorites));
        } else {
            totalFav.setVisibility(View.GONE);
        }

        // Measure and lay out the layout at its natural size
        favLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        favLayout.layout(0, 0, favLayout.getMeasuredWidth(), favLayout.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(favLayout.getMeasuredWidth(), favLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        favLayout.draw(canvas);

        return bitmap;
    }

    protected BitmapDrawable getNotesDrawable() {

        BitmapDrawable notesDrawable;

        // The notes icon shows as on whenever the cached note is non-null and non-empty.
        if (StringUtils.isNullOrEmpty(mToolBarHolder.notes)) {
            notesDrawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_notes_off.png"));
        } else {
            notesDrawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_toolbar_notes_on.png"));
        }

        return notesDrawable;
    }

    @Override
    public void detailFragmentDataLoaded() {
        DataDetailFragment currentFragment = (DataDetailFragment) mAdapter.getCurrentItem();
        if (currentFragment != null && currentFragment.getDetailObject() != null) {
            // data has been loaded - fully refresh optionsMenu
            refreshOptionsMenu(currentFragment);
        }
    }

    protected void refreshOptionsMenu(DataDetailFragment fragment) {
        // The holder takes the current object's favorite state, count and notes, and mID follows
        // the page being viewed.
        mToolBarHolder.isFavorited = fragment.getDetailObject().isFavorited;
        mToolBarHolder.totalFavorites = fragment.getDetailObject().totalFavorites;
        mToolBarHolder.notes = fragment.getDetailObject().notes;

        mID = fragment.getDetailObject().id;

        invalidateOptionsMenu();
    }

    protected void instantiatePager() {
        // start with a cursor holding only the current item
        MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id" });

        matrixCursor.addRow(new Object[] { mID });

        // instantiate adapter for view pager
        mAdapter = new DataDetailStatePagerCursorAdapter(getSupportFragmentManager(), matrixCursor, mDataType, mDataTypeIndex);

        // get ViewPager from the layout
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        // setup paging if we are supposed to
        if (mPagingEnabled && !(mPagingSet == null) && mPagingSet.length > 1 && (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), DetailSettingsFlags.ShowNavigation) || SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), DetailSettingsFlags.SwipeToNavigate))) {

            mPager.setPagingEnabled(true);

            // react listener when changing fragments
            mPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Refreshes the toolbar right away only if the selected page's detail object
                    // is already loaded.
                    onPageChanged(position);
                }
            });

            // now that we have the paging set and adapter initialized, get the
            // page # that was selected
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            mPager.setPagingEnabled(false);
        }
    }

    public void onPageChanged(int position) {
        DataDetailFragment currentFragment = (DataDetailFragment) mAdapter.getItem(position);
        if (currentFragment != null && currentFragment.getDetailObject() != null) {
            refreshOptionsMenu(currentFragment);
        }
    }

    /**
     * Also used by instantiatePager for the paging flag checks.
     */
    public DataType getDataType() {
        return mDataType;
    }

    protected void setDataType(DataType dataType) {
        this.mDataType = dataType;
    }

    public int getDataTypeIndex() {
        return mDataTypeIndex;
    }

    protected void setDataTypeIndex(int dataTypeIndex) {
        this.mDataTypeIndex = dataTypeIndex;
    }
}
