/*
 * onCreate builds the item URI from the scavenger_item_uri pattern, the package name and the id
 * extra. It queries that one row with scavenger_list_projection, fills the views, and closes the
 * cursor. When there is no row, the screen finishes before any view is filled. The URI, game id
 * and staff code are kept in fields for markDone. markDone checks the typed code, inserts a
 * completion row through the same URI, and switches the screen to done.
 */
package com.obvavia.renegaderaces.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.scavengerhunt.ScavHuntUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;

/**
 * A scavenger hunt task (extra com.seedlabs.id, its ScavengerItems._id): its picture, name,
 * description and points, and whether it is done. An open task is marked done here; when the hunt
 * has a staff code (extra ScavHuntUtils.EXTRA_ADMIN_CODE), only with that code. Marking it done
 * adds its ScavCompletes row, which counts its points in the hunt's score.
 */
public class ScavengerItemActivity extends BaseFragmentActivity {

	/**
	 * The last path segment is the item's id, which markDone stores as the new row's ParentID.
	 */
	private Uri mItemUri;
	/**
	 * Copied into the completion row so the new row names the hunt the item belongs to.
	 */
	private int mGameId;
	/**
	 * Null or empty means no code is asked for.
	 */
	private String mAdminCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_item);
		setRootView(findViewById(R.id.scavenger_item_layout_root));
		getRootView().setBackgroundDrawable(FileUtils.getDrawable(this, "back_scavenger.png"));
		getSupportActionBar().setBackgroundDrawable(FileUtils.getDrawable(this, "back_title.png"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor",
				"FF40FF00")));

		Bundle extras = getIntent().getExtras();
		mAdminCode = extras.getString(ScavHuntUtils.EXTRA_ADMIN_CODE);
		String unit = extras.getString(ScavHuntUtils.EXTRA_UNIT_TEXT);
		String units = extras.getString(ScavHuntUtils.EXTRA_UNITS_TEXT);
		// Bundle.getLong gives 0 when the id extra is missing.
		mItemUri = Uri.parse(String.format(getString(R.string.scavenger_item_uri), getPackageName(),
				extras.getLong("com.seedlabs.id")));
		Cursor item = getContentResolver().query(mItemUri, getResources().getStringArray(
				R.array.scavenger_list_projection), null, null, null);
		// An empty result closes the cursor and finishes; nothing below runs.
		if (!item.moveToFirst()) {
			item.close();
			finish();
			return;
		}
		String name = item.getString(item.getColumnIndex("Name"));
		int points = item.getInt(item.getColumnIndex("PointValue"));
		mGameId = item.getInt(item.getColumnIndex("GameID"));
		String image = item.getString(item.getColumnIndex("Image"));
		// A non-zero ParentID shows the task as done; zero shows it as open, and SQLite cursors
		// also read NULL as 0.
		boolean done = item.getInt(item.getColumnIndex("ParentID")) != 0;
		((TextView) findViewById(R.id.scavenger_item_description)).setText(item.getString(item
				.getColumnIndex("Description")));
		item.close();

		// The analytics name of this screen is the item's name.
		setAnalyticString(name);
		// The page title extra overrides the item name when present.
		getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle", name));
		((TextView) findViewById(R.id.scavenger_item_name)).setText(name);
		((TextView) findViewById(R.id.scavenger_item_points)).setText(points + " "
				+ (points == 1 ? (unit != null ? unit : "point") : (units != null ? units : "points")));
		// The picture is a file in the skin folder. If the name is empty or the file is missing,
		// the image view keeps the visibility the layout gives it.
		File picture = StringUtils.isNullOrEmpty(image) ? null : new File(String.format(getSkinPath(), image));
		if (picture != null && picture.exists()) {
			ImageView view = (ImageView) findViewById(R.id.scavenger_item_image);
			view.setImageDrawable(new BitmapDrawable(getResources(), picture.getPath()));
			view.setVisibility(View.VISIBLE);
		}
		// The code field is shown only when the hunt has a staff code.
		findViewById(R.id.scavenger_item_code).setVisibility(StringUtils.isNullOrEmpty(mAdminCode) ? View.GONE
				: View.VISIBLE);
		findViewById(R.id.scavenger_item_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markDone();
			}
		});
		showDone(done);
	}

	private void markDone() {
		TextView status = (TextView) findViewById(R.id.scavenger_item_status);
		// The typed code is trimmed. The comparison is exact and case-sensitive: with code "ab12",
		// " ab12 " passes and "AB12" fails.
		String code = ((EditText) findViewById(R.id.scavenger_item_code)).getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(mAdminCode) && !mAdminCode.equals(code)) {
			status.setText("That code is not right. Ask the staff at this task for its code.");
			return;
		}
		ContentValues values = new ContentValues();
		// The item id parsed from the URI's last segment becomes ParentID, so the completion row
		// points at this item.
		values.put("ParentID", Long.valueOf(mItemUri.getLastPathSegment()));
		values.put("GameID", Integer.valueOf(mGameId));
		// Stored in whole seconds: 12,345 ms becomes 12.
		values.put("CreatedAt", Long.valueOf(System.currentTimeMillis() / 1000));
		// The insert's result is not checked; the screen shows done right after the call.
		getContentResolver().insert(mItemUri, values);
		showDone(true);
	}

	private void showDone(boolean done) {
		// A done task hides the completion section and sets the status to "Done!"; an open one
		// shows the section and clears the status.
		findViewById(R.id.scavenger_item_complete).setVisibility(done ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.scavenger_item_status)).setText(done ? "Done!" : "");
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
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
