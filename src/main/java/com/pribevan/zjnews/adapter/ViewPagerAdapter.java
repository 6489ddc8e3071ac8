/*
 * Wraps a caller-owned list of ready-made page Views. instantiateItem adds the View at the
 * position to the container and returns it as its own key, and destroyItem removes it again.
 */
package com.pribevan.zjnews.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one per View of the caller's list. The list is kept by reference: callers
 * clear and refill it, then call notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mPageViews;

	public ViewPagerAdapter(List<View> pageViews) {
		this.mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View instance is handed out on every call, so it must have no other parent at
		// this point, or addView fails.
		View view = mPageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Rebuilt page lists hold new views, so every page is created again after a change.
		return POSITION_NONE;
	}
}
