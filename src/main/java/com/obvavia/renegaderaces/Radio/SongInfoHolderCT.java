package com.obvavia.renegaderaces.Radio;

import android.widget.TextView;

/**
 * newView stores this as the row view's tag, and bindView reads it back.
 */
public class SongInfoHolderCT {
	//Holds the three text views of a song row so that they can be set.
	public TextView track;
	public TextView artist;
	public TextView album;
}
