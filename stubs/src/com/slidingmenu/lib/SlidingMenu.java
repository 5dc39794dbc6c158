/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves. A small
 * replacement with only the members this app calls: the menu view lies behind the activity's
 * content, and showing the menu slides the content to the right.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** attachToActivity style: the menu slides with the content view (below the action bar). */
	public static final int SLIDING_CONTENT = 1;
	/** setTouchModeAbove: a swipe opens the menu only when it starts at the left margin. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** setTouchModeAbove: a swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout mBehind;
	private View mContent;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;
	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/**
	 * Moves the activity's current content view into this layout, above the menu, and puts this
	 * layout in its place. Only the content style (SLIDING_CONTENT) is used by the app.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// No check here that this layout is already attached, unlike the SlidingMenu library,
		// whose attachToActivity throws IllegalStateException when the menu already has a parent.
		final ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		final View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (content.getBackground() == null) {
			// The content must hide the menu behind it, so it gets the window background.
			final TypedArray a = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The part of the content that stays visible at the right while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehind.setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	/** How much darker (more transparent) the menu is while closed: 0 none, 1 fully. */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle(boolean animate) {
		if (mMenuShowing)
			showContent(animate);
		else
			showMenu(animate);
	}

	public void showMenu(boolean animate) {
		if (mMenuShowing || mContent == null)
			return;
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		if (mOpenListener != null)
			mOpenListener.onOpen();
		slide(animate);
	}

	public void showContent(boolean animate) {
		if (!mMenuShowing || mContent == null)
			return;
		mMenuShowing = false;
		if (mCloseListener != null)
			mCloseListener.onClose();
		slide(animate);
	}

	private int openOffset() {
		return getWidth() - mBehind.getPaddingRight();
	}

	private void slide(boolean animate) {
		// Only the content moves here and the menu stays still, unlike the library, whose menu by
		// default scrolls in behind the content at a third of its speed (behindScrollScale 0.33).
		final float x = mMenuShowing ? openOffset() : 0;
		// The fade here is the menu's own alpha, so the window shows through it; the library
		// instead draws black over the menu, up to fadeDegree of full opacity while the menu is
		// closed.
		final float alpha = mMenuShowing ? 1f : 1f - mFadeDegree;
		final Runnable end = new Runnable() {
			public void run() {
				if (!mMenuShowing)
					mBehind.setVisibility(View.INVISIBLE);
			}
		};
		mContent.animate().cancel();
		if (animate) {
			mBehind.setAlpha(mMenuShowing ? 1f - mFadeDegree : 1f);
			mBehind.animate().alpha(alpha);
			mContent.animate().translationX(x).withEndAction(end);
		} else {
			mBehind.setAlpha(alpha);
			mContent.setTranslationX(x);
			end.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing && mContent != null)
			mContent.setTranslationX(openOffset());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mContent != null && mContent.getTranslationX() > 0) {
			final int left = (int) (mContent.getLeft() + mContent.getTranslationX());
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * Takes over a horizontal swipe (right opens, left closes) and, while the menu shows, a touch
	 * on the visible strip of content, which closes the menu when it ends as a tap.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing && mDownX >= mContent.getTranslationX();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			swipe(ev);
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mMenuShowing
				&& ev.getX() >= mContent.getTranslationX() && Math.abs(ev.getX() - mDownX) <= mTouchSlop)
			showContent(true);
		return true;
	}

	private boolean swipe(MotionEvent ev) {
		final float dx = ev.getX() - mDownX;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
			return false;
		if (dx > 0 && !mMenuShowing && (mTouchMode == TOUCHMODE_FULLSCREEN || mDownX < mMarginWidth))
			showMenu(true);
		else if (dx < 0 && mMenuShowing)
			showContent(true);
		else
			return false;
		return true;
	}
}
