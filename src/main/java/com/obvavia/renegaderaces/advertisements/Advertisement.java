/*
 * Holds one ad's id, type, cached image and link. It builds the ad's view once from the image file
 * and moves that view into and out of a container with slide animations. getView decodes the
 * bitmap and attaches the tap handler. addToLayout and removeFromLayout both work on the cached
 * mView, so the same view is moved rather than rebuilt. Subclasses change only how the view is
 * made, through createView.
 */
package com.obvavia.renegaderaces.advertisements;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;

/**
 * An ad from the Ads table: its image (a file in &lt;cache&gt;/ads/) shown as a banner that slides in
 * at the bottom of a container; a tap opens its link.
 */
public class Advertisement {

	/**
	 * Duration in milliseconds of both the slide in and the slide out.
	 */
	protected static final long ANIMATION_DURATION = 500;

	private final long mId;
	private final AdType mAdType;
	private final File mImage;
	private final String mLink;
	/**
	 * Cached view. It stays null while the image cannot be decoded, so each later getView tries
	 * again.
	 */
	private View mView;

	public Advertisement(long id, AdType adType, File image, String link) {
		mId = id;
		mAdType = adType;
		mImage = image;
		mLink = link;
	}

	public long getId() {
		return mId;
	}

	public AdType getAdType() {
		return mAdType;
	}

	public String getLink() {
		return mLink;
	}

	/** The ad's view, made once; null when its image can't be read. */
	public View getView(Context context) {
		if (mView == null) {
			// decodeFile gives null for a missing or unreadable file.
			Bitmap bitmap = BitmapFactory.decodeFile(mImage.getPath());
			if (bitmap == null)
				return null;
			mView = createView(context, bitmap);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(v.getContext());
				}
			});
		}
		return mView;
	}

	protected View createView(Context context, Bitmap bitmap) {
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view takes the full width, and because adjustViewBounds is on, its height follows
		// the image's aspect ratio.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	protected void openLink(Context context) {
		// An ad without a link does nothing when tapped.
		if (StringUtils.isNullOrEmpty(mLink))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
		// Lets startActivity work even when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Adds the ad's view to the container; animated, it slides in from below and the listener hears
	 * of the animation.
	 */
	public void addToLayout(Context context, ViewGroup container, boolean animate, Animation.AnimationListener listener) {
		View view = getView(context);
		if (view == null)
			return;
		// A view can have only one parent, so it is taken off any earlier container; addView would
		// throw otherwise.
		detach(view);
		container.addView(view);
		if (animate) {
			// Y moves from 1 to 0 of the view's own height, so the view starts one height below
			// and ends in place.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(ANIMATION_DURATION);
			animation.setAnimationListener(listener);
			view.startAnimation(animation);
		}
	}

	/** Takes the ad's view off its container; animated, it slides out below first. */
	public void removeFromLayout(boolean animate) {
		final View view = mView;
		// Nothing happens if the view was never made or is already detached, so repeated calls do
		// nothing.
		if (view == null || view.getParent() == null)
			return;
		if (!animate) {
			// Stops any slide still running, then detaches the view at once.
			view.clearAnimation();
			detach(view);
			return;
		}
		// Y moves from 0 to 1 of the view's height, so the view slides down out of place before it
		// is detached.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Views can't be removed from inside their own animation callback.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						detach(view);
					}
				});
			}
		});
		view.startAnimation(animation);
	}

	private static void detach(View view) {
		// getParent may be null or a ViewParent that is not a ViewGroup; only a ViewGroup can
		// remove the view.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
