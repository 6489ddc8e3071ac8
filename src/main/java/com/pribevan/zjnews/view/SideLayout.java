/*
 * A FrameLayout that stops passing a gesture's move events to its children once the motion is
 * faster sideways than vertically. A VelocityTracker is created on the first event and fed every
 * event, and it is recycled on up, on cancel or on a sideways move.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

public class SideLayout extends FrameLayout{

	
	public SideLayout(Context context) {
		super(context);
	}
	public SideLayout(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}
	public SideLayout(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
	}
	
	private VelocityTracker mVelocityTracker;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		acquireVelocityTracker(ev);
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// Units of 500 give pixels per half second; only the comparison of x and y speed is
			// used, so the unit does not change the result.
			mVelocityTracker.computeCurrentVelocity(500);
			if(Math.abs(mVelocityTracker.getXVelocity()) > Math.abs(mVelocityTracker.getYVelocity())){
				releaseVelocityTracker();
				return false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
	private void acquireVelocityTracker(MotionEvent event){
		if(null == mVelocityTracker){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	private void releaseVelocityTracker(){
		if(mVelocityTracker != null){
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
