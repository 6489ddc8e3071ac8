// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on to doOnClick only when the interval (ms) has passed since
 * the last click it passed on. Time is SystemClock.elapsedRealtime().
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private long mInterval;
	private long mLastClick = -1;

	public OnSingleClickListener(long interval) {
		mInterval = interval;
	}

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (mLastClick >= 0 && now - mLastClick < mInterval) {
			return;
		}
		mLastClick = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
