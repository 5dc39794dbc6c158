/*
 * Two skin bitmaps, picked by the button's state.
 */
package com.obvavia.renegaderaces.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The background of a tab-bar button: the skin's button_sort_on.png while pressed or selected,
 * button_sort_off.png otherwise. The skin path is a pattern taking the file name.
 */
public class TabBarStateListDrawable extends StateListDrawable {

	public TabBarStateListDrawable(Context context, String skinPath) {
		BitmapDrawable on = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_sort_on.png"));
		// Pressed and selected share the same drawable instance.
		addState(new int[] { android.R.attr.state_pressed }, on);
		addState(new int[] { android.R.attr.state_selected }, on);
		// An empty state set matches every state. StateListDrawable takes the first match, so this
		// entry must stay last.
		addState(new int[] {}, new BitmapDrawable(context.getResources(), String.format(skinPath,
				"button_sort_off.png")));
	}
}
