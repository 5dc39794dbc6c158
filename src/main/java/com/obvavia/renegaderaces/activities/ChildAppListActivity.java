package com.obvavia.renegaderaces.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.OnItemSelectedListener;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.ChildAppListFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * Activity to hold and launch a ChildAppListFragment.
 */
public class ChildAppListActivity extends BaseFragmentActivity implements OnItemSelectedListener {
    /**
     * Object of ChildAppListFragment type. All implementation should be
     * performed on a fragment object rather than the activity itself.
     */
    protected ChildAppListFragment mFragment;

    /**
     * Initialize the activity and set up the view.
     * 
     * @param savedInstanceState
     *            Bundle of the last known saved state if it exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registers with the memory manager before the base class runs its own creation.
        MemoryManager.activityCreate(this);

        Bundle extras = getIntent().getExtras();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.child_app_list);
        Resources res = getResources();
        View rootView = findViewById(R.id.layout_root);
        // getSkinPath() is a format pattern, and the file name fills its placeholder. Every skin
        // image on this screen is loaded this way.
        rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_list.png")));
        setRootView(rootView);

        // Display Action Bar
        getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Titles appear only when HideTitles is not set. With the flag set, the title area is
        // turned off entirely.
        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
            getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));
            getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The fragment is declared in the layout, so it can only be found after setContentView.
        // The id from the extras is then handed to it. If "com.seedlabs.id" is absent, the id
        // defaults to 0.
        mFragment = initializeFragment();
        mFragment.setID(extras.getLong("com.seedlabs.id"));

    }

    /**
     * This method is called as a callback from the ChildAppListFragment when an
     * item is selected. It launches the correct activity through the URI
     * router.
     * 
     * @param type
     *            Type of the selected item.
     * @param position
     *            Position of the selected item.
     * @param id
     *            Id of the selected item.
     * @param name
     *            Name passed on to the router.
     * @param custom
     *            Custom data passed on to the router.
     */
    @Override
    public void onItemSelected(int type, int position, long id, String name, String custom) {
        // Only name and custom drive the routing. The type, position and id of the selection are
        // not used.
        URIRouter.launchClassByUri(this, getApplicationContext(), getSettings(), getSupportFragmentManager(), name, custom);
    }

    /**
     * Called when the activity resumes. Notifies the memory manager.
     */
    @Override
    public void onResume() {
        // Resume notifies the memory manager before super. Pause, stop and destroy notify after
        // super.
        MemoryManager.activityResume(this);
        super.onResume();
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
     * Called on destruction of the activity. Unbinds drawables from the
     * current rootView, releases SQLite memory and notifies the memory
     * manager.
     */
    @Override
    protected void onDestroy() {

        // Drawables are unbound before super.onDestroy, while the root view stored by setRootView
        // is still reachable.
        SeedUtils.unbindDrawables(getRootView());
        super.onDestroy();
        SQLiteDatabase.releaseMemory();

        MemoryManager.activityDestroy(this);
    }

    /**
     * Returns boolean specifying if the activity features an action bar. For
     * this activity, it always returns true.
     * 
     * @return Boolean specifying that the activity features an action bar.
     */
    @Override
    protected boolean containsActionBar() {
        return true;
    }

    /**
     * Returns boolean specifying if the activity should show a my schedule
     * button in the action bar. For this activity, it always returns false.
     * 
     * @return Boolean specifying that the activity shouldn't show a my schedule
     *         button in the action bar.
     */
    @Override
    protected boolean showMySchedButtonInActionBar() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Up simply finishes this screen, so the user returns to whichever activity started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Getter for the child app list fragment.
     * 
     * @return ChildAppListFragment.
     */
    public ChildAppListFragment getFragment() {
        return mFragment;
    }

    /**
     * Finds the ChildAppListFragment from the view.
     * 
     * @return ChildAppListFragment.
     */
    protected ChildAppListFragment initializeFragment() {
        // Subclasses may override this to supply another fragment. It returns null if the layout
        // holds no list_fragment.
        return (ChildAppListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }
}
