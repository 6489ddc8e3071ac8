/*
 * Builds one page per FocusNewsData of a list that is kept by reference, so getCount follows any
 * change the caller makes to it. Each page is inflated fresh and filled with the title and the
 * placeholder, and its picture is requested from one shared CacheImageLoader. The page View is
 * also the key object that instantiateItem returns, which is why isViewFromObject compares by
 * identity and destroyItem can cast the key back to a View to remove it.
 */
package com.pribevan.zjnews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.FocusNewsData;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;

import java.util.List;

/**
 * Pages of the headline carousel: the picture and title of each focus item. Taps are handled by
 * the ChildViewPager's OnSingleTouchListener in NewsListAdapter.
 */
public class FocusNewsAdapter extends PagerAdapter {
	private Context mContext;
	private List<FocusNewsData> mFocusNewsDataList;
	private CacheImageLoader mImageLoader;

	public FocusNewsAdapter(Context context, List<FocusNewsData> focusNewsDataList) {
		this.mContext = context;
		this.mFocusNewsDataList = focusNewsDataList;
		// A single loader is shared by all pages and lives as long as the adapter.
		mImageLoader = new CacheImageLoader(context);
	}

	@Override
	public int getCount() {
		return mFocusNewsDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.news_home_top_item, container, false);
		ImageView topImg = (ImageView) view.findViewById(R.id.top_img);
		TextView topText = (TextView) view.findViewById(R.id.top_text);
		FocusNewsData data = mFocusNewsDataList.get(position);

		topText.setText(data.getTitle());
		// The placeholder stays in no-picture mode and when the load fails.
		topImg.setImageResource(R.drawable.slide_640x320);
		if (!Settings.NO_PICTURE_MODE && data.getPicUrl() != null
				&& data.getPicUrl().length() > 0) {
			// The carousel is the screen width wide and half of it high.
			mImageLoader.loadImage(data.getPicUrl(), topImg,
					Settings.DISPLAY_WIDTH, Settings.DISPLAY_WIDTH / 2,
					new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView,
								String imageName) {
							if (bitmap != null) {
								((ImageView) targetView).setImageBitmap(bitmap);
							}
						}
					});
		}
		// The page has to be added to the container here, because ViewPager does not add it
		// itself.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
