package com.obvavia.renegaderaces.scavengerhunt;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.SettingNames;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * Wraps ScavHuntInfoFragment in a skinned root view with a titled action bar.
 */
public class ScavHuntInfoActivity extends BaseFragmentActivity {
	
	/**
	 * Activity Lifecycle
	 */
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ***************************************************************
		// Contractual Activity Lifecycle Method. Do not remove the following
		// line
		MemoryManager.activityCreate(this);
		// ***************************************************************
		
		// Runs after MemoryManager.activityCreate, per the contract comment above.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scavenger_info);

		// Load the skin around which the fragments will be wrapped
		View root = findViewById(R.id.scavenger_info_layout_root);
		// The background comes from the skin file back_scavenger.png.
		root.setBackgroundDrawable(FileUtils.getDrawable(this, "back_scavenger.png"));
		setRootView(root);
		//Initialize the action bar
		getSupportActionBar().setBackgroundDrawable(FileUtils.getDrawable(this, "back_title.png"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title colour falls back to the given default when the setting is absent.
        getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));

		//Set the title
		String title = getSettings().getString(SettingNames.SH_ACTION_BAR_TITLE, "Scavenger Hunt");
		getSupportActionBar().setTitle(title);
        setAnalyticString(title);

		//Start creating the fragments; a re-created activity has its fragment back from the manager
		if (savedInstanceState != null)
			return;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = new ScavHuntInfoFragment();
		fragmentTransaction.add(R.id.scavenger_info_layout_root, fragment);
		fragmentTransaction.commit(); // Commit the fragment changes

	}

	@Override
	public void onResume() {
		// ***************************************************************
		// Contractual Activity Lifecycle Method. Do not remove the following
		// line
		MemoryManager.activityResume(this);
		// ***************************************************************
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// ***************************************************************
		// Contractual Activity Lifecycle Method. Do not remove the following
		// line
		MemoryManager.activityPause(this);
		// ***************************************************************
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// ***************************************************************
		// Contractual Activity Lifecycle Method. Do not remove the following
		// line
		MemoryManager.activityStop(this);
		// ***************************************************************
	}

	@Override
	protected void onDestroy() {
		// ***************************************************************
		// Contractual Activity Lifecycle Method. Do not remove the following
		// line
		// Unbind the drawables of the view tree to prevent memory leakage
		SeedUtils.unbindDrawables(getRootView());
		// Drawables are unbound and the root reference cleared before super.onDestroy.
		// MemoryManager is notified last.
		setRootView(null);
		super.onDestroy();
		// Asks SQLite to release memory it can spare.
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
		// ***************************************************************
	}

	/**
	 * Hook Methods
	 */
	
	/**
	 * Determines if this activity utilizes the base activity's ActionBar
	 */
	@Override
	protected boolean containsActionBar()
	{
		// Makes the base activity set up the ActionBar used in onCreate.
		return true;
	}
	
	/**
	 * Determines if this activity appends a my schedule button to the end of the action bar's
	 * elements.
	 */
	@Override
	protected boolean showMySchedButtonInActionBar()
	{
		// No my-schedule button is appended to this screen's action bar.
		return false;
	}

	/**
	 * Determines actions when the a menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			    // Up just finishes, returning to whatever screen is below instead of a fixed
			    // parent.
			    finish();
			    return true;
			default:
			    return super.onOptionsItemSelected(item); 
		}
	}
}
