/*
 * Fills a list with one row per instance from the cursor, drawing the currently selected instance
 * with the selected text and cell colors and every other row with the normal ones. Colors are read
 * from settings once, at construction. The skin path and click listener are set later through
 * setters and must be in place before rows are bound or tapped. Each row's background view carries
 * its Instance as the tag, so the outside listener can tell which instance was tapped.
 */
package com.obvavia.renegaderaces.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.drawables.MenuListDrawable;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

public class InstancesAdapter extends CursorAdapter {

	SeedPreferences mSettings;

	private String mSkinPath;
	private int mTextColor;
	private int mCellColor;
	private int mSelectedTextColor;
	private int mSelectedCellColor;
	private View.OnClickListener mListener;

	public InstancesAdapter(Context context, Cursor c, SeedPreferences settings) {
		// Flags of zero turn off both automatic requery and content-observer registration, so the
		// owner must swap in a new cursor to refresh the list.
		super(context, c, 0x00000000);
		mSettings = settings;
		mTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextColor", "#ff444444"));
		mCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellColor", "#ffffffff"));
		mSelectedTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextSelectedColor", "#ff666666"));
		mSelectedCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellSelectedColor", "#ffffffff"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Instance inst = Instance.getInstanceFromCursor(cursor);
		TextView name = (TextView) view.findViewById(R.id.instance_list_item_name);
		GenericImageViewButton background = (GenericImageViewButton) view.findViewById(R.id.list_item_background);
		// The selected id is read from settings on every bind, so rebinding after the stored id
		// changes moves the highlight.
		if (Instance.getSelectedInstanceId(mSettings) == inst.getId()) {
			name.setTextColor(mSelectedTextColor);
			background.setImageDrawable(new MenuListDrawable(context, mSkinPath, "menu_cellback_on.png", mSelectedCellColor));
		} else {
			name.setTextColor(mTextColor);
			background.setImageDrawable(new MenuListDrawable(context, mSkinPath, "menu_cellback_off.png", mCellColor));
		}
		name.setText(inst.getName());
		background.setTag(inst);
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mListener is read at click time, so a listener set after binding still receives
				// clicks, but it must be non-null by the first tap.
				mListener.onClick(v);
			}

		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		return inflater.inflate(R.layout.instance_selector_list_item, null);
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	public void setSkinPath(String skinpath) {
		mSkinPath = skinpath;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

}
