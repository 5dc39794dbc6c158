/*
 * Shows one tappable text line per row of the selected instance's featured content, loaded through
 * a loader. initialize stores the settings and fragment manager and then starts the loader with
 * this view as its callbacks. onCreateLoader builds a CursorLoader whose URI is made from the
 * package name and the selected instance id. onLoadFinished rebuilds every line from the cursor,
 * and onLoaderReset empties the view. Both fields must be set before the loader calls back,
 * because the callbacks read them.
 */
package com.obvavia.renegaderaces.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * The featured content of the selected instance, shown above an event list: one line per
 * Featured row, whose tap opens the row's link (Custom).
 */
public class FeaturedContentView extends LinearLayout implements LoaderManager.LoaderCallbacks<Cursor> {

	private SeedPreferences mSettings;
	private FragmentManager mFragmentManager;

	public FeaturedContentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void initialize(SeedPreferences settings, String settingsPrefix, String skin, FragmentManager fm,
			LoaderManager loaderManager, int loaderId) {
		mSettings = settings;
		mFragmentManager = fm;
		// If a loader with this id already holds data, LoaderManager may deliver onLoadFinished
		// straight away, which is why the fields are assigned first.
		loaderManager.initLoader(loaderId, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Context ctx = getContext();
		// R.string.featured_uri is a format string that takes the package name first and the
		// selected instance id second.
		Uri uri = Uri.parse(String.format(ctx.getString(R.string.featured_uri), ctx.getPackageName(),
				Instance.getSelectedInstanceId(mSettings)));
		return new CursorLoader(ctx, uri, ctx.getResources().getStringArray(R.array.featured_projection), null, null,
				ctx.getString(R.string.featured_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Clearing first makes each new cursor replace the lines rather than add to them.
		removeAllViews();
		int color = ColorUtils.parseColorSetting(mSettings.getString("HeaderTextColor", "FF40FF00"));
		int padding = SeedUtils.getScaledPixels(8, getContext());
		// An empty cursor leaves the view with no children.
		if (cursor.moveToFirst()) {
			do {
				// These are final so each line's click listener captures its own row's name and
				// link, not the cursor's later position.
				final String name = cursor.getString(cursor.getColumnIndex("Name"));
				final String link = cursor.getString(cursor.getColumnIndex("Custom"));
				TextView line = new TextView(getContext());
				line.setText(name);
				line.setTextColor(color);
				line.setPadding(padding, padding, padding, padding);
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The context is cast to Activity, so the view must be created with an
						// Activity context.
						URIRouter.launchClassByUri((Activity) getContext(), getContext(), mSettings, mFragmentManager,
								name, link);
					}
				});
				addView(line);
			} while (cursor.moveToNext());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// When the loader resets, the lines are removed so that none outlive the data they came
		// from.
		removeAllViews();
	}
}
