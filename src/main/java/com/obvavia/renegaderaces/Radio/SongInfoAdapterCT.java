/*
 * Cursor adapter that turns each row of Track, Artist and Album columns into a song row view.
 * newView inflates the row, applies the cell and text colours read once in the constructor, and
 * stores a SongInfoHolderCT as the view's tag. bindView reads that tag to fill the three text
 * views or to hide them.
 */
package com.obvavia.renegaderaces.Radio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

public class SongInfoAdapterCT extends CursorAdapter {
	private SeedPreferences mSettings;
	private int mParentCellColor;
	private int mParentTextColor;

	public SongInfoAdapterCT(Context context, Cursor c, SeedPreferences settings) {
		super(context, c, 0);
		mSettings = settings;

		//get cell & text color
		mParentCellColor = ColorUtils.parseColorSetting(mSettings.getString("InfoParentCellColor","#ff333333"));
		mParentTextColor = ColorUtils.parseColorSetting(mSettings.getString("InfoParentTextColor","#ffffffff"));

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.i("stuff", "reached the adapter bindview");
		SongInfoHolderCT holder = (SongInfoHolderCT) view.getTag();

		//if one of the fields is null, then it'll be replaced with 'no song played'  
		if(cursor.getString(cursor.getColumnIndex("Artist")) == null ||
		   cursor.getString(cursor.getColumnIndex("Album")) == null ||
		   cursor.getString(cursor.getColumnIndex("Track")) == null) 
		{		
			TextView t = (TextView) view.findViewById(R.id.no_song_played);
			t.setTextColor(mParentTextColor);
			t.setVisibility(View.VISIBLE);
			
			//all of the actual info should be hidden since it won't be needed
			holder.track.setVisibility(View.GONE);
			holder.artist.setVisibility(View.GONE);
			holder.album.setVisibility(View.GONE);
		}
		else //display the actual information 
		{
			// Visibility is set in both branches because rows are reused, so a view last shown as
			// a placeholder may now carry a song, or the other way round.
			view.findViewById(R.id.no_song_played).setVisibility(View.GONE);
			holder.track.setVisibility(View.VISIBLE);
			holder.artist.setVisibility(View.VISIBLE);
			holder.album.setVisibility(View.VISIBLE);
			holder.track.setText(cursor.getString(cursor.getColumnIndex("Track")));
			holder.artist.setText(cursor.getString(cursor.getColumnIndex("Artist")));
			holder.album.setText(cursor.getString(cursor.getColumnIndex("Album")));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Log.i("things", "reached the adapter newview");
		// The row is inflated without a parent, so layout parameters on the layout's root element
		// are not applied.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.radio_info_adapter_ct, null);

		//set cell background
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.listsonginfo);
		layout.setBackgroundColor(mParentCellColor);
		
		SongInfoHolderCT holder = new SongInfoHolderCT();

		holder.track = (TextView) view.findViewById(R.id.track_info);
		//set track text color
		holder.track.setTextColor(mParentTextColor);

		holder.artist = (TextView) view.findViewById(R.id.artist_info);
		//set artist text color
		holder.artist.setTextColor(mParentTextColor);

		holder.album = (TextView) view.findViewById(R.id.album_info);
		//set album text color
		holder.album.setTextColor(mParentTextColor);

	
		
		view.setTag(holder);
		return view;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Delegates to CursorAdapter, which returns the previous cursor.
		return super.swapCursor(newCursor);
	}
}
