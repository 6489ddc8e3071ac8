/*
 * Binds NewsData items to recycled rows through a ViewHolder. For each row it checks the read
 * state in the read-record table, sets the title and count colours, loads the first picture, and
 * decides which counts to show from datafrom and the comment style. The list and DAO are the
 * caller's, used by reference. Every visible property is set on each bind, so a recycled row
 * carries nothing over from its earlier item.
 */
package com.pribevan.zjnews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;

import java.sql.SQLException;
import java.util.List;

/**
 * List of a picture channel (template 2): one large picture per item with its title and the like
 * and comment counts. Read titles are grey; the other colours follow the day or night mode.
 */
public class PicNewsListAdapter extends BaseAdapter {
	private Channel mChannel;
	private Context mContext;
	private List<NewsData> mNewsDataList;
	private NewsReadRecordDao mNewsReadRecordDao;
	private CacheImageLoader mImageLoader;

	public PicNewsListAdapter(Channel channel, Context context,
			List<NewsData> newsDataList, NewsReadRecordDao newsReadRecordDao) {
		this.mChannel = channel;
		this.mContext = context;
		this.mNewsDataList = newsDataList;
		this.mNewsReadRecordDao = newsReadRecordDao;
		mImageLoader = new CacheImageLoader(context);
	}

	@Override
	public int getCount() {
		return mNewsDataList.size();
	}

	@Override
	public NewsData getItem(int position) {
		return mNewsDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Child views are looked up only once per inflated row and kept in the tag; reused rows
		// skip the lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.picture_news_item, parent, false);
			mViewHolder.newsPic = (ImageView) convertView
					.findViewById(R.id.picture_news_image);
			mViewHolder.newsTitle = (TextView) convertView
					.findViewById(R.id.picture_news_text);
			mViewHolder.likeImg = (ImageView) convertView
					.findViewById(R.id.picture_news_like);
			mViewHolder.likeCount = (TextView) convertView
					.findViewById(R.id.picture_news_like_number);
			mViewHolder.msgImage = (ImageView) convertView
					.findViewById(R.id.picture_news_msg);
			mViewHolder.msgCount = (TextView) convertView
					.findViewById(R.id.picture_news_msg_number);
			// The picture is half as high as the screen is wide.
			mViewHolder.newsPic.getLayoutParams().height = Settings.DISPLAY_WIDTH / 2;
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		NewsData data = getItem(position);

		boolean hasReaded = false;
		try {
			// The read key is datafrom followed by newsid; datafrom 1 with newsid 42 gives "142".
			// A failing query is only logged, and the title then shows as unread.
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
		if (Settings.NIGHT_MODE) {
			mViewHolder.likeCount.setTextColor(Color.WHITE);
			mViewHolder.msgCount.setTextColor(Color.WHITE);
		} else {
			mViewHolder.likeCount.setTextColor(Color.BLACK);
			mViewHolder.msgCount.setTextColor(Color.BLACK);
		}
		mViewHolder.newsTitle.setText(data.getTitle());

		// The placeholder stays in no-picture mode, without a picture and when the load fails.
		// Only the first of the comma-separated pictures is shown.
		mViewHolder.newsPic.setImageResource(R.drawable.slide_640x320);
		if (!Settings.NO_PICTURE_MODE && data.getNewspic() != null
				&& data.getNewspic().length() > 0) {
			String[] urls = data.getNewspic().split(",");
			mImageLoader.loadImage(urls[0], mViewHolder.newsPic,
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

		// Special topics (datafrom 2) show no counts. Otherwise the likes are shown, and the
		// comments follow the item's comment style (0 = the channel's): 1 hides them, 2 or 3
		// shows them.
		if (data.getDatafrom() == 2) {
			mViewHolder.likeImg.setVisibility(View.GONE);
			mViewHolder.likeCount.setVisibility(View.GONE);
			mViewHolder.msgImage.setVisibility(View.GONE);
			mViewHolder.msgCount.setVisibility(View.GONE);
		} else {
			mViewHolder.likeImg.setVisibility(View.VISIBLE);
			mViewHolder.likeCount.setVisibility(View.VISIBLE);
			mViewHolder.likeCount.setText(String.valueOf(data.getLikecount()));
			int commentstyle = data.getCommentstyle();
			if (commentstyle == 0) {
				commentstyle = mChannel.getCommentstyle();
			}
			// Worked example: item style 0 on a channel with style 1 hides the comments, while
			// item style 3 shows them whatever the channel's style. Any resolved style other than
			// 1 shows the comments.
			if (commentstyle == 1) {
				mViewHolder.msgImage.setVisibility(View.GONE);
				mViewHolder.msgCount.setVisibility(View.GONE);
			} else {
				mViewHolder.msgImage.setVisibility(View.VISIBLE);
				mViewHolder.msgCount.setVisibility(View.VISIBLE);
				mViewHolder.msgCount.setText(String.valueOf(data
						.getCommentcount()));
			}
		}
		return convertView;
	}

	/**
	 * Per-row cache of the child views, stored in the row's tag.
	 */
	private class ViewHolder {
		ImageView newsPic;
		TextView newsTitle;
		ImageView likeImg;
		TextView likeCount;
		ImageView msgImage;
		TextView msgCount;
	}
}
