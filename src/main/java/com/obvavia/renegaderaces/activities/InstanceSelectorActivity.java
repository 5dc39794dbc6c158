/*
 * Hosts the instance selector fragment. onCreate sets the layout, skins the root with
 * back_list.png and the action bar with back_title.png, shows or hides the title according to
 * HideTitles, and then registers itself as the fragment's verified listener. A verified instance
 * returns RESULT_OK and closes the screen. Up closes it without setting a result. onDestroy
 * releases the root view's drawables before the base class tears down.
 */
package com.obvavia.renegaderaces.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.InstanceSelectorFragment;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * Hosts the InstanceSelectorFragment. Once a picked instance is verified (the fragment has then
 * made it current), the screen closes; the screen that opened it notices the change.
 */
public class InstanceSelectorActivity extends BaseFragmentActivity implements
		InstanceSelectorFragment.OnInstanceVerifiedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instance_selector);
		Resources res = getResources();
		View rootView = findViewById(R.id.layout_root);
		// getSkinPath is a format pattern whose file-name slot String.format fills, giving the
		// file's full path.
		rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_list.png")));
		// Stored so that onDestroy can find the same tree through getRootView.
		setRootView(rootView);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(R.string.instance_selector_title);
			// TitleColor comes from the settings, with "FF40FF00" when unset, and is parsed by
			// ColorUtils.
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		((InstanceSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment))
				.setInstanceVerifiedListener(this);
	}

	@Override
	public void onInstanceVerified(Instance instance) {
		// Only RESULT_OK goes back, with no data; the caller does not receive the instance itself.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finish without setResult leaves the result at the Activity default, RESULT_CANCELED.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the views are still in place.
		SeedUtils.unbindDrawables(getRootView());
		super.onDestroy();
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
}
