/*
 * Hosts a VisualizerFragment and answers its IVisualizerCallbacks queries. onCreate reads the
 * type, speed, sensitivity and skin file names from the intent extras and four colours from
 * settings; the fragment then reads them through the getters. verifyImages keeps only skin names
 * that exist as files under the skin path or as drawable resources. Without extras, no fragment is
 * added and the type, speed, sensitivity and skin fields stay null.
 */
package com.obvavia.renegaderaces.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IVisualizerCallbacks;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.VisualizerSensitivity;
import com.obvavia.renegaderaces.enums.VisualizerSpeed;
import com.obvavia.renegaderaces.enums.VisualizerType;
import com.obvavia.renegaderaces.fragments.VisualizerFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;

public class VisualizerActivity extends BaseFragmentActivity implements
		IVisualizerCallbacks {

	/**
	 * Extra keys: the three enum values travel as ints and the skins as a string array.
	 */
	public static final String KEY_TYPE = "VisualizerActivity VisualizerType";
	public static final String KEY_SPEED = "VisualizerActivity VisualizerSpeed";
	public static final String KEY_SENSITIVITY = "VisualizerActivity VisualizerSensitivity";

	public static final String KEY_PRIMARY_COLOR = "VisualizerActivity PrimaryColor";
	public static final String KEY_SECONDARY_COLOR = "VisualizerActivity SecondaryColor";
	public static final String KEY_HIGHLIGHT_COLOR = "VisualizerActivity HighlightColor";
	public static final String KEY_SHADOW_COLOR = "VisualizerActivity ShadowColor";
	public static final String KEY_SKIN_FILENAMES = "VisualizerActivity Skins Filenames";
	
	private VisualizerType mType;
	private VisualizerSpeed mSpeed;
	private VisualizerSensitivity mSensitivity;
	
	private int mPrimaryColor;
	private int mSecondaryColor;
	private int mHighlightColor;
	private int mShadowColor;
	private String[] skinFilenames;
	
	/**
	 * Either newly added in onCreate or the instance the fragment manager restored.
	 */
	Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setAnalyticString("VisualzerActivity");

		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.visualizer_activity);
		Resources res = getResources();

		View root = findViewById(R.id.visualizer_layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(res,
				String.format(getSkinPath(), "back_detail.png")));
		setRootView(root);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPath(),
						"back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle("Settings");
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(getSettings().getString(
							"TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Each colour has its own setting, and each defaults to "#ffffffff" when unset.
		mPrimaryColor = ColorUtils.parseColorSetting(getSettings().getString(
				"VisualizerColorPrimary", "#ffffffff"));
		mSecondaryColor = ColorUtils.parseColorSetting(getSettings().getString(
				"VisualizerColorSecondary", "#ffffffff"));
		mHighlightColor = ColorUtils.parseColorSetting(getSettings().getString(
				"VisualizerColorHighlight", "#ffffffff"));
		mShadowColor = ColorUtils.parseColorSetting(getSettings().getString(
				"VisualizerColorShadow", "#ffffffff"));

		if (extras != null) {
			// getInt yields 0 for a missing key, and fromInt converts whatever int arrives.
			mType = VisualizerType.fromInt(extras.getInt(
					KEY_TYPE));
			mSpeed = VisualizerSpeed.fromInt(extras.getInt(
					KEY_SPEED));
			mSensitivity = VisualizerSensitivity.fromInt(extras.getInt(
					KEY_SENSITIVITY));
			// The skin-array extra must be present, because verifyImages reads its length
			// directly.
			skinFilenames = verifyImages(extras
					.getStringArray(KEY_SKIN_FILENAMES));

			FragmentManager fragmentManager = getSupportFragmentManager();
			// After recreation the fragment manager has restored the earlier fragment.
			if (savedInstanceState != null) {
				// Returning here keeps a second fragment from being stacked on the restored one;
				// the fields above are already filled, so the getters still work.
				fragment = fragmentManager.findFragmentById(R.id.visualizer_layout_root);
				return;
			}
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragment = new VisualizerFragment();

			fragmentTransaction.add(R.id.visualizer_layout_root, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The stored fragment is cast to VisualizerFragment to forward the restart.
		if (fragment != null) {
			((VisualizerFragment) fragment).onRestart();
		}
	}

	/**
	 * Changes the given array in place and returns a compacted copy. A name not found as a skin
	 * file is looked up as a drawable named by the text before its first dot, so "bar.png" becomes
	 * "bar". An unknown name makes getIdentifier return 0, getDrawable then throws
	 * NotFoundException, and the entry is nulled. For example, with only "a.png" present,
	 * {"a.png","b.png"} becomes {"a.png"}.
	 */
	private String[] verifyImages(String[] images) {
		for (int i = 0; i < images.length; i++) {
			// image not found, then check resource directory
			if (!(new File(String.format(getSkinPath(), images[i]))).exists()) {
				try {
					getResources().getDrawable(
							getResources().getIdentifier(
									images[i].split("[.]")[0], "drawable",
									getPackageName()));
				} catch (Resources.NotFoundException ex) {
					Log.e("VisualizerActivity", images[i] + " not found!");
					images[i] = null;
				}
			}
		}
		// we need to remove the nulls
		ArrayList<String> alist = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null)
				alist.add(images[i]);
		}
		return alist.toArray(new String[0]);
	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Home closes the activity; any other item returns false without reaching the superclass
		// handler.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = false;
		}
		return result;
	}


	@Override
	public VisualizerType getVisualizerType() {
		return mType;
	}

	@Override
	public VisualizerSpeed getVisualizerSpeed() {
		return mSpeed;
	}

	@Override
	public VisualizerSensitivity getVisualizerSensitivity() {
		return mSensitivity;
	}

	@Override
	public int getPrimaryColor() {
		return mPrimaryColor;
	}

	@Override
	public int getSecondaryColor() {
		return mSecondaryColor;
	}

	@Override
	public int getHighlightColor() {
		return mHighlightColor;
	}

	@Override
	public int getShadowColor() {
		return mShadowColor;
	}

	@Override
	public String[] getSkinFilenames() {
		return skinFilenames;
	}

}
