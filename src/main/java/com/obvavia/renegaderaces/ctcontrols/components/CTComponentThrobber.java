package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obvavia.renegaderaces.util.FileUtils;

/**
 * A CTControl component used to indicate that an action is currently processing, but the processing time has an indeterminate duration.
 * 
 */
public class CTComponentThrobber extends ImageView
{
	
	private static final String DEFAULT_THROBBER_IMAGE = "ind_loading_[#].png";
	
	private static final int DEFAULT_FRAME_DURATION = 50;
	
	private String[] mFrames;
	
	private AnimationDrawable mAnimation = new AnimationDrawable();
	
	/**
	 * Constructs a new instance of CTComponentThrobber by loading the frames defined as part of the current skin.
	 * 
	 * @param context
	 *            The application's context.
	 */
	public CTComponentThrobber(final Context context)
	{
		this(context, DEFAULT_FRAME_DURATION);
	}
	
	/**
	 * Constructs a new instance of CTComponentThrobber by loading the frames defined as part of the current skin.
	 * 
	 * @param context
	 *            The application's context.
	 * @param durationMS
	 *            The duration of each frame in milliseconds.
	 */
	public CTComponentThrobber(final Context context, final int durationMS)
	{
		super(context);
		// Frames are numbered from 1 and loaded until getDrawable returns null. A gap in the
		// numbering ends the animation there, and a missing first frame leaves it empty.
		int counter = 1;
		String filename;
		Drawable currentFrame;
		for (;;)
		{
			filename = DEFAULT_THROBBER_IMAGE.replace("[#]", String.valueOf(counter));
			currentFrame = FileUtils.getDrawable(context, filename);
			if (currentFrame == null)
				break;
			
			mAnimation.addFrame(currentFrame, durationMS);
			counter++;
		}
		init();
	}
	
	/**
	 * Constructs a new instance of CTComponentThrobber.
	 * 
	 * @param context
	 *            The application's context.
	 * @param frames
	 *            An array of filenames whose drawables will be placed in a {@link AnimationDrawable} accordingly.
	 * @param durationMS
	 *            The duration of each frame in milliseconds.
	 */
	public CTComponentThrobber(final Context context, final String[] frames, final int durationMS)
	{
		super(context);
		// Every name is added as given, with the same duration for each frame.
		for (int i = 0; i < frames.length; i++)
		{
			mAnimation.addFrame(FileUtils.getDrawable(context, frames[i]), durationMS);
		}
		init();
	}
	
	private void init()
	{
		// This loops the animation until stop is called.
		mAnimation.setOneShot(false);
		setImageDrawable(mAnimation);
	}
	
	/**
	 * Starts the animation.
	 */
	public void start()
	{
		mAnimation.start();
	}
	
	/**
	 * Stops the animation.
	 */
	public void stop()
	{
		mAnimation.stop();
	}
	
	/**
	 * Returns true if animation is currently running
	 * 
	 * @return true if animation is currently running
	 */
	public boolean isRunning()
	{
		return mAnimation.isRunning();
	}
	
	/**
	 * Adds a frame to the animation.
	 * 
	 * @param frame
	 *            The frame to add to the animation.
	 * @param durationMS
	 *            The duration of this frame, in milliseconds.
	 */
	public void addFrame(final Drawable frame, final int durationMS)
	{
		mAnimation.addFrame(frame, durationMS);
	}
	
	/**
	 * Sets the same duration in milliseconds for every frame of the animation.
	 * 
	 * @param durationMS
	 *            The duration of each frame in milliseconds.
	 */
	public void setFrameDuration(final int durationMS)
	{
		// Each frame is copied with the new duration because frame durations cannot be changed
		// after they are added. The replacement drawable is not running until start is called
		// again.
		AnimationDrawable animation = new AnimationDrawable();
		for (int i = 0; i < mAnimation.getNumberOfFrames(); i++)
			animation.addFrame(mAnimation.getFrame(i), durationMS);
		
		mAnimation = animation;
		init();
	}
}
