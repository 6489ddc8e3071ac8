/*
 * Keeps the usable screen size set by its owner, for new PhotoImageView pages to read. It also
 * replaces Gallery's fling with a single d-pad key press, so one fling of any speed moves exactly
 * one picture.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Full-screen picture gallery. It keeps the usable screen size, which new PhotoImageView pages
 * take as their own size.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {
	private int mScreenWidth;
	private int mScreenHeight;

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called again when the screen turns, with width and height swapped.
	 */
	public void setScreenSize(int width, int height) {
		this.mScreenWidth = width;
		this.mScreenHeight = height;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling moves one picture only, as a key press does.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Returning true marks the fling as handled, so Gallery's own momentum scroll never runs.
		return true;
	}
}
