/*
 * Builds a vertical column of TextViews from the cursor in one pass at construction. Later changes
 * to the cursor don't update the column. All lines take the selected skin's TextColor. LinksCursor
 * lets a caller build such a cursor in memory, through getCursorForPopulatingLinks and chained
 * addLink calls.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * A CT component listing links, one tappable line per row of a links cursor (Name, Target), in
 * the order given. A tap hands the target to URIRouter.
 */
public class CTComponentLinks extends LinearLayout {

	/** A links cursor (columns _id, Name, Target) made link by link. */
	public static class LinksCursor extends MatrixCursor {
		LinksCursor() {
			// The column names match the ones the constructor reads by name, so a LinksCursor can
			// be passed straight in; _id is stored but not read here.
			super(new String[] { "_id", "Name", "Target" });
		}

		public LinksCursor addLink(int id, String name, String target) {
			addRow(new Object[] { id, name, target });
			// Returning this lets calls chain, for example
			// getCursorForPopulatingLinks().addLink(1, name1, target1).addLink(2, name2, target2).
			return this;
		}
	}

	public static LinksCursor getCursorForPopulatingLinks() {
		return new LinksCursor();
	}

	/**
	 * @param underline
	 *            whether the link texts are underlined
	 */
	public CTComponentLinks(final Context context, String skinPath, ICTParentContainer container, Cursor links,
			boolean underline) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		int margin = SeedUtils.getScaledPixels(container.getXMarginForChildren(), context);
		lp.setMargins(margin, 0, margin, 0);
		setLayoutParams(lp);

		final SeedPreferences settings = SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context));
		// This colour is used when the skin sets no TextColor.
		int color = ColorUtils.parseColorSetting(settings.getString("TextColor", "FF40FF00"));
		// An empty cursor fails moveToFirst and leaves the column empty. The do-while handles the
		// first row before moveToNext advances.
		if (links.moveToFirst()) {
			do {
				final String name = links.getString(links.getColumnIndex("Name"));
				final String target = links.getString(links.getColumnIndex("Target"));
				TextView link = new TextView(context);
				link.setText(name);
				link.setTextColor(color);
				if (underline)
					link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				// The 8 dp vertical padding enlarges each line's tap area.
				int padding = SeedUtils.getScaledPixels(8, context);
				link.setPadding(0, padding, 0, padding);
				link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each listener captures its own row's name and target. The context is
						// cast to Activity and to FragmentActivity, so this component has to be
						// created with a FragmentActivity context.
						URIRouter.launchClassByUri((Activity) context, context, settings,
								((FragmentActivity) context).getSupportFragmentManager(), name, target);
					}
				});
				addView(link);
			} while (links.moveToNext());
		}
	}
}
