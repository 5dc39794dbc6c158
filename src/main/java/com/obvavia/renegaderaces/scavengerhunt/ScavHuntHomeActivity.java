/*
 * Hosts one scavenger hunt. onCreate reads the hunt id from the intent, loads the hunt's name,
 * maximum score and map from the content provider, and styles the action bar from skin images and
 * settings. The hosted fragment reads everything back through the IScavengerHuntFragment getters,
 * so these fields are filled in onCreate, before onStart initialises the fragment. That
 * initialisation runs exactly once per activity instance.
 */
package com.obvavia.renegaderaces.scavengerhunt;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;

/**
 * One scavenger hunt (extra com.seedlabs.id, its Games._id): its tasks and score
 * (ScavHuntHomeFragment). The hunt's points, map and the staff code that confirms a task
 * (setting "SHAdminCode") come from here; the units are "point" and "points".
 */
public class ScavHuntHomeActivity extends BaseFragmentActivity implements ScavHuntHomeFragment.IScavengerHuntFragment {

	/**
	 * Read from an int extra, and 0 when the extra is absent.
	 */
	private int mHuntId;
	private int mMaxScore;
	private int mMapId;
	private String mMapName;
	private boolean mInitialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHuntId = getIntent().getIntExtra("com.seedlabs.id", 0);
		Cursor hunt = getContentResolver().query(
				Uri.parse(String.format(getString(R.string.scavenger_hunt_uri), getPackageName(), mHuntId)),
				getResources().getStringArray(R.array.scavenger_hunt_projection), null, null, null);
		// When the hunt row is missing, the title stays empty, the score and map id stay 0 and the
		// map name stays null, so hasMap returns false.
		String name = "";
		if (hunt.moveToFirst()) {
			name = hunt.getString(hunt.getColumnIndex("Name"));
			mMaxScore = hunt.getInt(hunt.getColumnIndex("MaxScore"));
			mMapId = hunt.getInt(hunt.getColumnIndex("MapId"));
			mMapName = hunt.getString(hunt.getColumnIndex("MapName"));
		}
		hunt.close();

		setContentView(R.layout.scavhunt_home);
		setRootView(findViewById(R.id.scavhunt_home_layout_root));
		getRootView().setBackgroundDrawable(FileUtils.getDrawable(this, "back_scavenger.png"));
		getSupportActionBar().setBackgroundDrawable(FileUtils.getDrawable(this, "back_title.png"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title color comes from the skin's TitleColor setting, parsed by ColorUtils, with a
		// fixed default when it is unset.
		getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor",
				"FF40FF00")));
		getSupportActionBar().setTitle(name);
		setAnalyticString("Scavenger Hunt");
	}

	@Override
	public void onStart() {
		super.onStart();
		// the fragment's views exist once the activity has started
		if (!mInitialized) {
			// The flag is set before init so that a restart (onStop, then onStart) does not
			// initialise the fragment a second time.
			mInitialized = true;
			((ScavHuntHomeFragment) getSupportFragmentManager().findFragmentById(R.id.scavhunt_home_fragment)).init();
		}
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes, going back to whichever screen started this one rather than
		// to a fixed parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getScavHuntId() {
		return mHuntId;
	}

	@Override
	public String getUnitText() {
		return "point";
	}

	@Override
	public String getUnitsText() {
		return "points";
	}

	@Override
	public int getMaxScore() {
		return mMaxScore;
	}

	@Override
	public String getAdminCode() {
		// Read from settings on every call, so a changed code takes effect without recreating the
		// activity; it is "" when unset.
		return getSettings().getString("SHAdminCode", "");
	}

	@Override
	public int getMapId() {
		return mMapId;
	}

	@Override
	public String getMapName() {
		return mMapName;
	}

	@Override
	public boolean hasMap() {
		// Both an id and a name are needed, and a hunt whose row was missing has id 0 and a null
		// name.
		return mMapId != 0 && mMapName != null;
	}
}
