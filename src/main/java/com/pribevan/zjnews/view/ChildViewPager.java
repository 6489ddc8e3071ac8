/*
 * Overrides dispatchTouchEvent to follow one gesture from its down point. On down it stops all
 * parents from intercepting. It frees them once movement past the touch slop is more vertical than
 * horizontal, and on up it reports a tap when no move went past the slop. The tap listener runs
 * only after the pager has handled the up event itself.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A pager placed inside a list that is itself a page of another pager (the headline carousel).
 * Horizontal drags stay with this pager; a tap without movement is reported to the
 * OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	/**
	 * Called when the pager is tapped: finger down and up again without moving.
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener mOnSingleTouchListener;
	private float mDownX;
	private float mDownY;
	private boolean mMoved;
	private int mTouchSlop;

	public ChildViewPager(Context context) {
		super(context);
		// The touch slop is the density-scaled distance a finger must travel before the gesture
		// counts as movement.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		this.mOnSingleTouchListener = listener;
	}

	/**
	 * Told the page selected last; the pager itself needs it for nothing.
	 */
	public void setSelectPagePosition(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean tap = false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			// The parents may not take the gesture until it turns out to be vertical.
			disallowParentIntercept(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Once set, mMoved stays true until the next down. A finger that drifts back to its
			// start point still ends as a drag, not a tap.
			if (dx > mTouchSlop || dy > mTouchSlop) {
				mMoved = true;
			}
			// For example, with a slop of 16, dx = 5 and dy = 30 count as a vertical drag and hand
			// the gesture back to the list. dx = 30 and dy = 5 keep the parents locked out, so the
			// pager pages.
			if (mMoved && dy > dx) {
				// A vertical drag belongs to the list around this pager.
				disallowParentIntercept(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			tap = !mMoved;
			disallowParentIntercept(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			disallowParentIntercept(false);
			break;
		}
		// The listener is called after super, so the pager has finished its own handling of the up
		// before the tap is acted on.
		boolean result = super.dispatchTouchEvent(ev);
		if (tap && mOnSingleTouchListener != null) {
			mOnSingleTouchListener.onSingleTouch();
		}
		return result;
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			// This request travels on up through every ancestor, so both the outer pager and the
			// list are locked or freed together.
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
