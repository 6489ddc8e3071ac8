/*
 * A RefreshListView whose header follows night mode, which stamps the refresh time on completion
 * and declines mostly horizontal drags.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daoshun.lib.view.RefreshListView;
import com.pribevan.zjnews.common.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyRefreshListView extends RefreshListView {
	private float mStartX;
	private float mStartY;
	public MyRefreshListView(Context context) {
		super(context);
	}

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void initHeader(){
		super.initHeader();
		this.setHeaderViewMode(Settings.NIGHT_MODE);
	}

	@Override
	public void onRefreshHeaderComplete(){
		// Records the current local time as the last refresh before the parent's completion runs.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastRefresh = dateFormat.format(new Date());
		super.setLastRefresh(lastRefresh);
		super.onRefreshHeaderComplete();
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with under 20 px of vertical and at least 5 px of horizontal travel from the
			// down point is not handled here; e.g. dx 8, dy 3 returns false, while dx 8, dy 25
			// goes on to the list.
			if(Math.abs(ev.getY() - mStartY) <20 && Math.abs(ev.getX() - mStartX) >=5 ){
				return false;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
