/*
 * Makes an animated view's move by marginLeft and marginTop permanent when the animation ends.
 * While the animation runs, every TextView child of the parent is made unclickable; at the end
 * they become clickable again.
 */
package com.pribevan.zjnews.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyAnimationListener implements Animation.AnimationListener {

	private ViewGroup parent;
	private View view;
	private int marginLeft;
	private int marginTop;
	
	public MyAnimationListener(ViewGroup parent, View view, int marginLeft, int marginTop) {
		this.parent = parent;
		this.view = view;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		int left = view.getLeft() + marginLeft;
		int top = view.getTop() + marginTop;
		int width = view.getWidth();
		int height = view.getHeight();
		//重置动画
		view.clearAnimation();
		// Clearing the animation drops its visual offset; layout then puts the view at the shifted
		// spot, e.g. left 10 plus marginLeft 40 gives 50.
		view.layout(left, top, left + width, top + height);
		FrameLayout.LayoutParams fLayoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
		// The margins grow too, so the next layout pass keeps the new position; the view's params
		// must be FrameLayout ones or the cast fails.
		fLayoutParams.leftMargin += marginLeft;
		fLayoutParams.topMargin += marginTop;
		for(int i=0; i<parent.getChildCount(); i++){
			View child = parent.getChildAt(i);
			if( child instanceof TextView){
				child.setClickable(true);
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		for(int i=0; i<parent.getChildCount(); i++){
			View child = parent.getChildAt(i);
			if( child instanceof TextView){
				child.setClickable(false);
			}
		}
	}

}
