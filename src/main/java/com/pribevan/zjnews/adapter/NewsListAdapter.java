/*
 * Builds the home news list for one channel. When focus items exist, row 0 is a swipeable pager of
 * them with a dot indicator. Every other row shows a NewsData as a single-picture row, or as a
 * three-picture row when its picture string has more than two comma-separated entries. getCount,
 * getItem and getItemViewType share the same offset rule, so rows after the pager map to
 * mNewsDataList at position minus one. Images load asynchronously through CacheImageLoader, read
 * state comes from NewsReadRecordDao, and colors follow Settings.NIGHT_MODE.
 */
package com.pribevan.zjnews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.DensityUtils;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.activity.NewsDetailActivity;
import com.pribevan.zjnews.activity.PictureDetailsActivity;
import com.pribevan.zjnews.activity.SpecialNewsActivity;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.FocusNewsData;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.net.data.LabelResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.ChildViewPager;
import com.pribevan.zjnews.view.Indicator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsData> mNewsDataList;
	private List<FocusNewsData> mFocusNewsDataList;
	private CacheImageLoader mImageLoader;
	private NewsReadRecordDao mNewsReadRecordDao;
	/**
	 * Supplies the analytics event label and the fallback comment style for news whose own style
	 * is 0.
	 */
	private Channel mChannel;

	public NewsListAdapter(Channel channel, Context context,
			List<FocusNewsData> focusNewsDataList,
			List<NewsData> newsDataList, NewsReadRecordDao newsReadRecordDao) {
		mChannel = channel;
		mNewsDataList = newsDataList;
		mFocusNewsDataList = focusNewsDataList;
		mContext = context;
		mImageLoader = new CacheImageLoader(context);
		this.mNewsReadRecordDao = newsReadRecordDao;
	}

	/**
	 * One extra row holds the whole focus pager when any focus items exist, e.g. 10 news and 3
	 * focus items give 11 rows; with no focus items the rows are the news list alone.
	 */
	@Override
	public int getCount() {
		if (mFocusNewsDataList.size()==0) {
			return mNewsDataList.size();
		} else {
			return mNewsDataList.size() + 1;
		}
	}

	/**
	 * Position 0 returns the focus list itself, not a NewsData, so callers must check the view
	 * type before casting; with focus items present, position 5 returns mNewsDataList.get(4).
	 */
	@Override
	public Object getItem(int position) {
		if (mFocusNewsDataList.size()==0) {
			return mNewsDataList.get(position);
		} else {
			if (position == 0) {
				return mFocusNewsDataList;
			} else {
				return mNewsDataList.get(position - 1);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Three types match the values getItemViewType returns: 0 for the focus pager, 1 for a
	 * single-picture row, 2 for a three-picture row; the list hands a recycled view only to rows
	 * of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Picture count decides the row type, e.g. "a.jpg,b.jpg,c.jpg" splits into 3 parts and gives
	 * type 2, while "a.jpg,b.jpg" or a null newspic gives type 1; String.split drops trailing
	 * empty parts, so "a,b," counts as 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0 && mFocusNewsDataList.size()>0) {
			return 0;
		} else {
			if (((NewsData) getItem(position)).getNewspic() != null
					&& ((NewsData) getItem(position)).getNewspic().split(",").length > 2) {
				return 2;
			} else {
				return 1;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The pager row is inflated fresh on each call, with a new FocusNewsAdapter and listeners
		// built around the current mFocusNewsDataList.
		if (getItemViewType(position) == 0) {
			FrameLayout layout = (FrameLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.news_home_viewpager, parent, false);
			convertView = layout;
			final ChildViewPager topViewPager = (ChildViewPager) layout
					.findViewById(R.id.news_home_viewpager);
			ViewGroup.LayoutParams para = topViewPager.getLayoutParams();
			// Pager height is half the display width, e.g. 540 px on a 1080 px wide screen.
			para.height = Settings.DISPLAY_WIDTH / 2;
			topViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					// The current page index reads mFocusNewsDataList directly, which lines up
					// because the pager's adapter is built from the same list.
					FocusNewsData data = mFocusNewsDataList.get(topViewPager
							.getCurrentItem());
					Intent intent = new Intent();
					// datafrom "2" opens the special-news page. Other sources log a channel event
					// first, then open the detail page for type 1 or 3 or the picture page for type 2.
					if (data.getDatafrom().equals("2")) {
						intent = new Intent(mContext, SpecialNewsActivity.class);
						intent.putExtra("specialid", data.getDataid());
						mContext.startActivity(intent);
					} else {
						MobclickAgent.onEvent(mContext, "channelcount",
								mChannel.getChannelname());
						if (data.getType() == 1 || data.getType() == 3) {
							intent.setClass(mContext, NewsDetailActivity.class);
						} else if (data.getType() == 2) {
							intent.setClass(mContext,
									PictureDetailsActivity.class);
						}
						intent.putExtra("INTENT_NEWS_ID", data.getDataid());
						mContext.startActivity(intent);
					}

				}
			});
			final Indicator indicator = (Indicator) layout
					.findViewById(R.id.top_news_dot);
			topViewPager.setAdapter(new FocusNewsAdapter(mContext, mFocusNewsDataList));

			// The indicator receives the focus item count and a starting index of 0 before
			// initView is called; onPageSelected below then moves its selection.
			indicator.initData(mFocusNewsDataList.size(), 0);
			indicator.initView();

			topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {
					// Selection is pushed to both the ChildViewPager and the indicator so the dots
					// follow swipes.
					topViewPager.setSelectPagePosition(page);
					indicator.changeSelect(page);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

		} else if (getItemViewType(position) == 1) {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.news_home_list_item, parent, false);
				mViewHolder.labelLayout = (LinearLayout) convertView
						.findViewById(R.id.label_layout);
				mViewHolder.newsPic = (ImageView) convertView
						.findViewById(R.id.news_pic);
				mViewHolder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				mViewHolder.likeCount = (TextView) convertView
						.findViewById(R.id.like_count);
				mViewHolder.msgCount = (TextView) convertView
						.findViewById(R.id.msg_count);
				mViewHolder.msgImage = (ImageView) convertView
						.findViewById(R.id.msg_img);
				mViewHolder.divider = convertView
						.findViewById(R.id.devider_line);
				mViewHolder.likeImg = (ImageView) convertView
						.findViewById(R.id.picture_news_like);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			NewsData data = (NewsData) getItem(position);
			boolean hasReaded = false;
			// Read state is keyed by source number and news id joined as text; a failed lookup
			// leaves the title in its unread color.
			try {
				hasReaded = mNewsReadRecordDao.checkReaded(String.valueOf(data
						.getDatafrom()) + data.getNewsid());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (hasReaded) {
				mViewHolder.newsTitle.setTextColor(Color.parseColor("#8E8E8E"));
			} else {
				if (Settings.NIGHT_MODE) {
					mViewHolder.newsTitle.setTextColor(Color.WHITE);
				} else {
					mViewHolder.newsTitle.setTextColor(Color.BLACK);
				}
			}
			// Count and divider colors are reset on each bind since recycled rows keep their
			// earlier colors.
			if (Settings.NIGHT_MODE) {
				mViewHolder.likeCount.setTextColor(Color.WHITE);
				mViewHolder.msgCount.setTextColor(Color.WHITE);
				mViewHolder.divider.setBackgroundColor(Color.BLACK);
			} else {
				mViewHolder.likeCount.setTextColor(Color.BLACK);
				mViewHolder.msgCount.setTextColor(Color.BLACK);
				mViewHolder.divider.setBackgroundResource(R.drawable.table_split_line);
			}
			if (data.getNewspic() != null && data.getNewspic().length() > 0) {
				String[] urls = data.getNewspic().split(",");
				// Clearing the image first keeps a recycled row from showing the previous item's
				// picture while the new one loads; only the first URL is used, requested at 97 by
				// 53 dp converted to pixels.
				mViewHolder.newsPic.setImageDrawable(null);
				mImageLoader.loadImage(urls[0], mViewHolder.newsPic, DensityUtils
						.dp2px(mContext, 97), DensityUtils.dp2px(
						mContext, 53),new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								// A null bitmap is ignored, so a failed load leaves the image
								// cleared.
								if (bitmap != null) {
									((ImageView) targetView).setImageBitmap(bitmap);
								}
							}
						});
			} else {
				// Without any picture URL the row shows a bundled placeholder drawable.
				mViewHolder.newsPic
						.setImageResource(R.drawable.newlist_194x116);
			}
			mViewHolder.newsTitle.setText(data.getTitle());

			// Labels are rebuilt from scratch on each bind, since a recycled row would otherwise
			// keep the icons of its earlier item.
			mViewHolder.labelLayout.removeAllViews();
			
            if (data.getShowlabel()!=null && data.getShowlabel().length() > 0) {
            	String showlabel=data.getShowlabel();
            	List<String> nameList=new ArrayList<String>();
            	// A label is chosen when its id, as text, appears anywhere in the showlabel
            	// string; icon file names are collected in label-list order.
            	for (final LabelResult.Label labelInfo : AppContents.getLabelResult().getLabelList()) {
					if(showlabel.contains(String.valueOf(labelInfo.getLabelid()))){
						nameList.add(labelInfo.getLabelpicName());
					}
				}
                for(String labelname: nameList){
					ImageView label = new ImageView(mContext);
					// Each icon is 44 by 22 raw pixels with a 5 dp left margin, and its bitmap is
					// read from the file of that name under Settings.PIC_PATH.
					LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
							44, 22);
					rlp.leftMargin = DensityUtils.dp2px(mContext, 5);
					label.setLayoutParams(rlp);
					label.setScaleType(ImageView.ScaleType.FIT_XY);
					Bitmap bitmap = BitmapUtils.getBitmapFromFile(new File(
							Settings.PIC_PATH + "/" + labelname), 0, 0);
					label.setImageBitmap(bitmap);
					mViewHolder.labelLayout.addView(label);
				}
			}
            
			// Source 2 hides the like and comment counts and their icons; source 1 shows the like
			// count and decides the comment count by comment style, where 2 or 3 show it and 1
			// hides it.
			if (data.getDatafrom() == 2) {
				mViewHolder.msgCount.setVisibility(View.GONE);
				mViewHolder.likeCount.setVisibility(View.GONE);
				mViewHolder.msgImage.setVisibility(View.GONE);
				mViewHolder.likeImg.setVisibility(View.GONE);
			} else if (data.getDatafrom() == 1) {
				mViewHolder.msgCount.setVisibility(View.VISIBLE);
				mViewHolder.likeCount.setVisibility(View.VISIBLE);
				mViewHolder.msgImage.setVisibility(View.VISIBLE);
				mViewHolder.likeImg.setVisibility(View.VISIBLE);
				mViewHolder.likeCount.setText(String.valueOf(data
						.getLikecount()));
				if (data.getCommentstyle() == 2 || data.getCommentstyle() == 3) {
					mViewHolder.msgCount.setText(String.valueOf(data
							.getCommentcount()));
					mViewHolder.msgCount.setVisibility(View.VISIBLE);
					mViewHolder.msgImage.setVisibility(View.VISIBLE);
				} else if(data.getCommentstyle() == 1){
					mViewHolder.msgCount.setVisibility(View.GONE);
					mViewHolder.msgImage.setVisibility(View.GONE);
				}else if(data.getCommentstyle() == 0){
					// news without its own comment style follows the channel's
					if(mChannel.getCommentstyle() == 2 || mChannel.getCommentstyle() == 3){
						mViewHolder.msgCount.setText(String.valueOf(data
								.getCommentcount()));
						mViewHolder.msgCount.setVisibility(View.VISIBLE);
						mViewHolder.msgImage.setVisibility(View.VISIBLE);
					}else if(mChannel.getCommentstyle() == 1){
						mViewHolder.msgCount.setVisibility(View.GONE);
						mViewHolder.msgImage.setVisibility(View.GONE);
					}
				}
			}
			
			// The last row, counted including any pager row, hides its divider; other rows restore
			// it because the view may be recycled.
			if(position == getCount()-1){
				mViewHolder.divider.setVisibility(View.GONE);
			}else{
				mViewHolder.divider.setVisibility(View.VISIBLE);
			}
			
		} else {
			ViewHolderPic mViewHolderPic = null;
			if (convertView == null
					|| convertView.getTag() != mViewHolderPic) {
				mViewHolderPic = new ViewHolderPic();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.news_home_list_pic_item, parent, false);
				mViewHolderPic.newsPic1 = (ImageView) convertView
						.findViewById(R.id.news_pic_pic1);
				mViewHolderPic.newsTitle = (TextView) convertView
						.findViewById(R.id.news_pic_title);
				mViewHolderPic.newsPic2 = (ImageView) convertView
						.findViewById(R.id.news_pic_pic2);
				mViewHolderPic.newsPic3 = (ImageView) convertView
						.findViewById(R.id.news_pic_pic3);
				mViewHolderPic.divider = (TextView) convertView
						.findViewById(R.id.devider_line);
				
				// Each thumbnail is a third of the screen width less 40 dp, with height equal to
				// that width divided by 1.82; e.g. on a 1080 px screen where 40 dp is 120 px, the
				// width is 960/3 = 320 px and the height is 320/1.82, truncated to 175 px. The
				// integer division by 3 happens before the floating-point division.
				int picHeight=(int) (((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext,
						40)) / 3 / 1.82));
				mViewHolderPic.newsPic1.getLayoutParams().height=picHeight;
				mViewHolderPic.newsPic2.getLayoutParams().height=picHeight;
				mViewHolderPic.newsPic3.getLayoutParams().height=picHeight;

				convertView.setTag(mViewHolderPic);
			} else {
				mViewHolderPic = (ViewHolderPic) convertView.getTag();
			}

			NewsData pdata = (NewsData) getItem(position);

			boolean hasReaded = false;
			try {
				hasReaded = mNewsReadRecordDao.checkReaded(String.valueOf(pdata
						.getDatafrom()) + pdata.getNewsid());
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			if (hasReaded) {
				mViewHolderPic.newsTitle
						.setTextColor(Color.parseColor("#8E8E8E"));
			} else {
				if (Settings.NIGHT_MODE) {
					mViewHolderPic.newsTitle.setTextColor(Color.WHITE);
				} else {
					mViewHolderPic.newsTitle.setTextColor(Color.BLACK);
				}
			}
			if (Settings.NIGHT_MODE) {
				mViewHolderPic.divider.setBackgroundColor(Color.BLACK);
			} else {
				mViewHolderPic.divider.setBackgroundResource(R.drawable.table_split_line);
			}

			// pics holds at least three entries here, since type 2 is chosen only when newspic
			// splits into more than two parts; entries beyond the third are not shown.
			String[] pics = splitPicStr(pdata.getNewspic());
			// The requested size matches the height given to the thumbnails at inflation, and
			// clearing first hides any stale picture during the load.
			mViewHolderPic.newsPic1.setImageDrawable(null);
			mImageLoader.loadImage(pics[0], mViewHolderPic.newsPic1,
					(Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext, 40)) / 3,
					(int) (((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext,
							40)) / 3 / 1.82)),new ImageLoader.OnLoadListener() {

								@Override
								public void onLoad(Bitmap bitmap, View targetView,
										String imageName) {
									if (bitmap != null) {
										((ImageView) targetView).setImageBitmap(bitmap);
									}
								}
					});
			mViewHolderPic.newsPic2.setImageDrawable(null);
			mImageLoader.loadImage(pics[1], mViewHolderPic.newsPic2,
					(Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext, 40)) / 3,
					(int) (((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext,
							40)) / 3 / 1.82)),new ImageLoader.OnLoadListener() {

								@Override
								public void onLoad(Bitmap bitmap, View targetView,
										String imageName) {
									if (bitmap != null) {
										((ImageView) targetView).setImageBitmap(bitmap);
									}
								}
					});
			mViewHolderPic.newsPic3.setImageDrawable(null);
			mImageLoader.loadImage(pics[2], mViewHolderPic.newsPic3,
					(Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext, 40)) / 3,
					(int) (((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(mContext,
							40)) / 3 / 1.82)),new ImageLoader.OnLoadListener() {

								@Override
								public void onLoad(Bitmap bitmap, View targetView,
										String imageName) {
									if (bitmap != null) {
										((ImageView) targetView).setImageBitmap(bitmap);
									}
								}
					});
			mViewHolderPic.newsTitle.setText(pdata.getTitle());
		}

		return convertView;
	}

	/**
	 * Splits on commas with no null check; it is called only for type-2 rows, whose newspic is
	 * known to be non-null.
	 */
	private String[] splitPicStr(String picstr) {
		return picstr.split(",");
	}

	/**
	 * Keeps the single-picture row's child views in the view tag so rebinding skips findViewById.
	 */
	private class ViewHolder {
		ImageView newsPic;
		TextView newsTitle;
		TextView likeCount;
		TextView msgCount;
		ImageView msgImage;
		ImageView likeImg;
		LinearLayout labelLayout;
		View divider;
	}

	/**
	 * Three-picture counterpart of ViewHolder; its divider is a TextView used only for its
	 * background.
	 */
	class ViewHolderPic {
		ImageView newsPic1;
		TextView newsTitle;
		ImageView newsPic2;
		ImageView newsPic3;
		TextView divider;
	}
}
