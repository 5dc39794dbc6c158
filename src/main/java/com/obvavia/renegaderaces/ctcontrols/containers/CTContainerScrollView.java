/*
 * Lets a ScrollView serve as a tab page and a parent container, with the side margin for children
 * defaulting to 0. Touch handling records where a press starts and claims the gesture for
 * scrolling as soon as the finger has moved more than 10 pixels up or down.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.activities.interfaces.ITabContainer;

/**
 * A scroll view that takes over touch events once a vertical drag passes a
 * small threshold. It can take a title if used in a tab container.
 */
public class CTContainerScrollView extends ScrollView implements ITabContainer, ICTParentContainer {

	protected String mTabTitle;
	/**
	 * Y of the latest press, in this view's coordinates.
	 */
	private float mStartingY;
	protected int mXPaddingForChildren = 0;

	public CTContainerScrollView(Context context) {
		super(context);
	}

	public CTContainerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getTabTitle() {
		return this.mTabTitle;
	}

	@Override
	public void setTabTitle(String title) {
		this.mTabTitle = title;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartingY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The threshold is raw pixels, not scaled: a press at 100 followed by a move to 112 is
			// claimed, while a move to 108 falls through to the ScrollView's own check.
			if (Math.abs(mStartingY - ev.getY()) > 10) {
				return true;
			}
		}
		// Down events and short moves are still handed to ScrollView so its own interception keeps
		// working.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public View getTabView() {
		return this;
	}

	@Override
	public int getXMarginForChildren() {
		return this.mXPaddingForChildren;
	}

	public void setXPaddingForChildren(int padding) {
		this.mXPaddingForChildren = padding;
	}
}
