/*
 * Restyles the news screen for day or night mode each time the mode broadcast arrives. The
 * receiver holds the fragment's pager, channel bar, adapter list and per-channel collection map,
 * and onReceive reads Settings.NIGHT_MODE when it runs, so the mode must be set before the
 * broadcast is sent. Each channel list gets the new header mode and a rebuilt footer, then every
 * adapter is told to redraw, and the menu is restyled last.
 */
package com.pribevan.zjnews.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;

import com.pribevan.zjnews.activity.MenuActivity;
import com.pribevan.zjnews.data.NewsDataCollection;
import com.pribevan.zjnews.view.ChannelBar;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * Day/night receiver of the channel fragments. On "com.PribeVan.action.mode" it styles the pager,
 * the channel bar, every channel list and the menu again for the current Settings.NIGHT_MODE, the
 * same way the fragments style them when they start.
 */
public class MyBroadcastReciver extends BroadcastReceiver {
	private ViewPager mViewPager;
	private MenuActivity mMenuActivity;
	private ChannelBar mChannelBar;
	private List<BaseAdapter> mAdapters;
	private HashMap<String, NewsDataCollection> mNewsDataCollectionList;

	/**
	 * The lists and the map are kept by reference, so pages rebuilt by the fragment later are
	 * styled as well.
	 */
	public MyBroadcastReciver(ViewPager viewPager, MenuActivity menuActivity,
			ChannelBar channelBar, List<BaseAdapter> adapters,
			HashMap<String, NewsDataCollection> newsDataCollectionList) {
		this.mViewPager = viewPager;
		this.mMenuActivity = menuActivity;
		this.mChannelBar = channelBar;
		this.mAdapters = adapters;
		this.mNewsDataCollectionList = newsDataCollectionList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the mode action goes on; any other intent returns without touching a view.
		if (!"com.PribeVan.action.mode".equals(intent.getAction())) {
			return;
		}
		if (Settings.NIGHT_MODE) {
			mViewPager.setBackgroundColor(Color.parseColor("#2a2836"));
		} else {
			// The day colour keeps the same RGB with a zero alpha byte, so the pager becomes fully
			// transparent and shows what is behind it.
			mViewPager.setBackgroundColor(Color.parseColor("#002a2836"));
		}
		mChannelBar.setChannelColor(Settings.NIGHT_MODE);

		// A collection whose list is null still reaches the adapter check below, so its rows are
		// redrawn even without a list to restyle.
		for (NewsDataCollection collection : mNewsDataCollectionList.values()) {
			MyRefreshListView listView = collection.getListview();
			if (listView != null) {
				listView.setHeaderViewMode(Settings.NIGHT_MODE);
				// The footer picks its layout from the mode when it is built, so a new one
				// replaces it; it is shown again only where the old one was shown.
				if (collection.getMorefooter() != null) {
					MoreFooter footer = new MoreFooter(mMenuActivity);
					// A footer count of zero means the old footer is not attached, so the new one
					// is stored but not added to the list.
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(collection.getMorefooter());
						listView.addFooterView(footer, null, false);
					}
					// Stored even when it is not attached, so the collection always holds a footer
					// built for the current mode.
					collection.setMorefooter(footer);
				}
			}
			// Lists whose adapter is not in the adapter list (the poll list) are redrawn here.
			if (collection.getAdapter() != null
					&& !mAdapters.contains(collection.getAdapter())) {
				collection.getAdapter().notifyDataSetChanged();
			}
		}
		// This runs after the footers are swapped, so redrawn rows see the new mode; adapters that
		// are in this list were skipped above and are redrawn once here.
		for (BaseAdapter adapter : mAdapters) {
			adapter.notifyDataSetChanged();
		}

		// The menu belongs to the activity, not the fragment, so it is styled through the
		// reference passed at construction.
		mMenuActivity.setMenuMode(Settings.NIGHT_MODE);
	}
}
