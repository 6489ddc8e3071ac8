/*
 * An ImageView that measures itself at the fixed screen size given to its constructor, with
 * FIT_CENTER scaling the picture inside that size.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of a MyGallery: a picture fitted into the screen size given at construction.
 */
public class PhotoImageView extends ImageView {
	private int mScreenWidth;
	private int mScreenHeight;

	public PhotoImageView(Context context, int screenWidth, int screenHeight) {
		super(context);
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The page keeps the size it was created with, so each picture fills one screen.
		if (mScreenWidth > 0 && mScreenHeight > 0) {
			setMeasuredDimension(mScreenWidth, mScreenHeight);
		} else {
			// A zero or negative size, such as the 0 a MyGallery reports before setScreenSize is
			// called, falls back to normal measuring.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
