/*
 * Shows a paginated, pull-to-refresh list of magazines fetched from a remote servlet, and falls
 * back to a local database cache when a first page or refresh returns nothing. onInitView builds
 * the list, wires refresh, scroll, click, touch and night-mode broadcast handlers, then starts the
 * first GetMagzineListTask. Each task reads the shared addtime cursor: when it is empty the
 * request is a first page or refresh and the list is cleared on completion, otherwise the cursor
 * asks for the page after the last item received. mTask keeps page loads from overlapping, and the
 * footer's presence tells the scroll listener whether more pages remain.
 */
package com.pribevan.zjnews.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnRefreshListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.MagzineData;
import com.pribevan.zjnews.db.dao.MagzinesDao;
import com.pribevan.zjnews.net.data.GetMagzineListParam;
import com.pribevan.zjnews.net.data.GetMagzineListResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 报刊列表
 */
public class MagzineFragment extends BaseFragment {
	private View mRootView;
	private MyRefreshListView magzineListView;
	private MagzineListAdapter adapter;

	/**
	 * Backing data for the adapter and the item click handler, changed only in onPostExecute and
	 * therefore only on the UI thread.
	 */
	private List<MagzineData> magzineList = new ArrayList<MagzineData>();
	/**
	 * Paging cursor: empty means start from the beginning, and after each non-empty page it holds
	 * the addtime of that page's last item.
	 */
	private String addtime = "";
	/**
	 * Total reported by the most recent non-empty response; it starts at 0, so the first request
	 * does not put the footer into its loading state.
	 */
	private int total = 0;

	private MoreFooter mFooter;
	private CacheImageLoader mImageLoader;
	private MyBroadcastReciver myBroadcastReciver;
	private LinearLayout mFrontLayout;
	private GestureDetector mGestureDetector;
	private MenuActivity mMenuActivity;
	/**
	 * Stores every non-empty page and is read back as the fallback list when a first page or
	 * refresh yields no items.
	 */
	private MagzinesDao mMagzinesDao;
	// The list request in flight, null when none is.
	private GetMagzineListTask mTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MenuActivity and throws ClassCastException otherwise.
		mMenuActivity = (MenuActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		mRootView = inflater.inflate(R.layout.magzine_list, container, false);
		// Fed by MyonTouchListener, so horizontal flings on the list can open the menu.
		mGestureDetector = new GestureDetector(new MyGestureListener());
		try {
			mMagzinesDao = new MagzinesDao(MenuActivity.mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mFooter = new MoreFooter(mMenuActivity);
		mFrontLayout = (LinearLayout) mRootView.findViewById(R.id.front_layout);
		magzineListView = (MyRefreshListView) mRootView
				.findViewById(R.id.magzine_list);
		// The same night-mode styling is applied again by MyBroadcastReciver when the mode
		// changes.
		if (Settings.NIGHT_MODE) {
			magzineListView
					.setBackgroundColor(Color.parseColor("#2a2836"));
			mFrontLayout.setVisibility(View.VISIBLE);
		} else {
			mFrontLayout.setVisibility(View.GONE);
			magzineListView
					.setBackgroundColor(Color.parseColor("#ffffff"));

		}

		magzineListView
				.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(mMenuActivity));
		magzineListView.setOnRefreshHeaderListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing the cursor makes the request omit addtime and fetch from the start. A page
				// request in flight is cancelled, so that its answer is not mixed with the new list.
				addtime = "";
				if (mTask != null) {
					mTask.cancel(true);
				}
				new GetMagzineListTask().execute();
			}
		});
		magzineListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when scrolling stops with the last row visible, the
				// footer attached and no request in flight. The footer's presence is the "more
				// pages" flag, because it is removed whenever paging should stop.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() + 1 == view
								.getAdapter().getCount()
						&& magzineListView.getFooterViewsCount() > 0 && mTask == null) {

					new GetMagzineListTask().execute();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		magzineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refresh header occupies position 0; header and footer clicks are ignored
				int index = position - 1;
				if (index < 0 || index >= magzineList.size()) {
					return;
				}
				Intent it = new Intent();
				it.putExtra("magzineId", magzineList.get(index).getMagazineid() + "");
				it.putExtra("magzineName", magzineList.get(index).getMagazinename());
				it.setClass(mMenuActivity, MagazineStageListActivity.class);

				startActivity(it);

			}

		});
		magzineListView.setOnTouchListener(new MyonTouchListener());

		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.PribeVan.action.mode");
		// Registered on the host activity rather than the fragment, so onDestroy must unregister
		// it.
		mMenuActivity.registerReceiver(myBroadcastReciver, filter);
		adapter = new MagzineListAdapter();
		magzineListView.setAdapter(adapter);
		// Initial load: addtime is empty and total is 0, so no footer loading state is shown and
		// the result replaces the list.
		new GetMagzineListTask().execute();

		return mRootView;

	}

	/**
	 * Positions here are plain indices into magzineList. The list view adds its own header row,
	 * which is why the click handler subtracts one.
	 */
	class MagzineListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return magzineList.size();
		}

		@Override
		public Object getItem(int position) {
			return magzineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mMenuActivity).inflate(
						R.layout.magzine_list_item, parent, false);
				viewHolder.magzineCover = (ImageView) convertView
						.findViewById(R.id.magzine_cover);
				viewHolder.magzineName = (TextView) convertView
						.findViewById(R.id.magzine_name);
				viewHolder.latestIssue = (TextView) convertView
						.findViewById(R.id.magzine_latest_Issue);
				viewHolder.divider = convertView.findViewById(R.id.devider);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (Settings.NIGHT_MODE) {
				viewHolder.magzineName.setTextColor(Color.parseColor("#C0C0C0"));
				viewHolder.latestIssue.setTextColor(Color.parseColor("#5D5D5D"));
				viewHolder.divider.setBackgroundColor(Color.BLACK);
			} else {
				viewHolder.magzineName.setTextColor(Color.parseColor("#2B2B2B"));
				viewHolder.latestIssue.setTextColor(Color.parseColor("#3F3F3F"));
				viewHolder.divider.setBackgroundColor(Color.parseColor("#C9C9C9"));
			}

			// A new loader is created for every bound row and overwrites the field each time.
			mImageLoader = new CacheImageLoader(mMenuActivity);
			String path = magzineList.get(position).getPicUrl();
			if(path != null){
				// The cover is cleared before the asynchronous load so that a recycled row does
				// not keep showing the previous magazine's cover.
				viewHolder.magzineCover.setImageDrawable(null);
				mImageLoader.loadImage(path, viewHolder.magzineCover,
						new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								if (bitmap != null) {
									((ImageView) targetView).setImageBitmap(bitmap);
								}

							}
						});
			}else{
				viewHolder.magzineCover.setImageBitmap(null);
			}
			
			String magzineName = magzineList.get(position).getMagazinename();
			if (magzineName != null) {
				viewHolder.magzineName.setText(magzineName);
			} else {
				viewHolder.magzineName.setText("");
			}
			String latestIssue = magzineList.get(position).getLatelyissue();
			if (latestIssue != null) {
				viewHolder.latestIssue.setText("最新：" + latestIssue);
			} else {
				viewHolder.latestIssue.setText("");
			}

			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView magzineCover;
		private TextView magzineName;
		private TextView latestIssue;
		private View divider;
	}

	/**
	 * Fetches one page on a background thread and merges it into magzineList on the UI thread,
	 * updating the cursor, the footer and the cache.
	 */
	private class GetMagzineListTask extends
			AsyncTask<Void, Void, GetMagzineListResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work starts, so the scroll listener sees
			// a request in flight at once.
			mTask = this;
			if (total != 0) {
				mFooter.loading();
			}

		}

		@Override
		protected GetMagzineListResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
			GetMagzineListParam param = new GetMagzineListParam();
			param.setSiteid("1");
			// For example, after a page whose last item has addtime X, the next request sends X. A
			// refresh sends no addtime.
			if (!addtime.equals("")) {
				param.setAddtime(addtime);
			}

			GetMagzineListResult result = accessor.execute("http://api.news.example:82/app/MagazineServlet",
					param, GetMagzineListResult.class);
			accessor.enableJsonLog(true);
			return result;
		}

		@Override
		protected void onPostExecute(GetMagzineListResult result) {
			super.onPostExecute(result);
			// Cleared here so the scroll listener can start the next page. A task cancelled by a
			// refresh does not reach onPostExecute, and the refresh task sets mTask itself.
			mTask = null;
			// An empty cursor means this response answers a first page or a refresh, so the header
			// animation ends and old rows are dropped before new ones are appended.
			if (addtime.equals("")) {
				magzineListView.onRefreshHeaderComplete();
				magzineList.clear();
			}
			if (result != null && result.getMagazineList() != null&& result.getMagazineList().size()>0) {
				// Advances the cursor to the last received item, so the next scroll-triggered load
				// continues after it.
				addtime = result.getMagazineList()
						.get(result.getMagazineList().size() - 1).getAddtime();
				magzineList.addAll(result.getMagazineList());
				try {
					mMagzinesDao.insertMagzines(result.getMagazineList());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				total = result.getTotal();
				// A total of 0 ends paging by removing the footer. Otherwise the footer is
				// attached once and reset from its loading state.
				if (result.getTotal() == 0) {
					magzineListView.removeFooterView(mFooter);
				} else {
					if (magzineListView.getFooterViewsCount() == 0) {
						magzineListView.addFooterView(mFooter);
					}
					mFooter.reset();
				}

			}else{
				try {
					// Only a first page or a refresh falls back to the cache; a later page keeps
					// the pages already shown.
					if (addtime.equals("")) {
						magzineList.clear();
						magzineList.addAll(mMagzinesDao.getMagzinesData());
					}
					// Removing the footer on an empty or failed response stops the scroll listener
					// from asking for further pages until a refresh or mode change.
					magzineListView.removeFooterView(mFooter);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Runs on every outcome, because the list may have been cleared, appended to or
			// replaced from the cache.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reapplies night or day styling when the mode broadcast arrives, and rebuilds the footer so
	 * it is created under the current mode.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.PribeVan.action.mode")) {
				magzineListView.setHeaderViewMode(Settings.NIGHT_MODE);
				if(magzineListView.getFooterViewsCount()>0){
					magzineListView.removeFooterView(mFooter);
				}
				// The footer is re-added unconditionally, so after a mode change the scroll
				// listener treats more pages as available again.
				mFooter = new MoreFooter(mMenuActivity);
				magzineListView.addFooterView(mFooter);
				if (Settings.NIGHT_MODE) {
					magzineListView.setBackgroundColor(Color
							.parseColor("#2a2836"));
					mFrontLayout.setVisibility(View.VISIBLE);
				} else {
					mFrontLayout.setVisibility(View.GONE);
					magzineListView.setBackgroundColor(Color
							.parseColor("#ffffff"));

				}
				// Rebinding every visible row makes getView reapply the text and divider colors
				// for the new mode.
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onInitView.
		mMenuActivity.unregisterReceiver(myBroadcastReciver);
	}
	
	private class MyonTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// When the detector reports a handled fling, true is returned and the list does not
			// process that event itself.
			return mGestureDetector.onTouchEvent(event);
		}
	}
	
	private class MyGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false on down leaves the event to the list, so scrolling and item clicks
			// keep working.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling that moves more than 40 pixels up or down counts as vertical and is left to
			// the list.
			if(e2.getY() - e1.getY() > 40){  
	            return false;  
	      }  
	      if(e1.getY() - e2.getY() > 40){  
	            return false;  
	      }  
	      // For example, a fling from x=100 to x=160 with a vertical drift under 40 pixels moves
	      // right and calls showAnimation(false). A leftward fling of the same size is consumed
	      // without any action.
	      if(e2.getX() - e1.getX() > 40 && Math.abs(velocityX) > 0){  
	      	mMenuActivity.showAnimation(false);
	            return true;  
	                      
	      }  
	      else if(e1.getX() - e2.getX() > 40 && Math.abs(velocityX) > 0){  
	      	 return true;
	                          
	      }  
	        return false; 
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}
}
