/*
 * Binds VoteData items to recycled rows through a ViewHolder. The read state from the read-record
 * table picks the title colour, and the count text is the total votes followed by a string
 * resource. The picture comes from a shared CacheImageLoader at a size converted from dp to
 * pixels. The list and DAO are used by reference, and every row property is set on each bind, so
 * recycled rows keep nothing of their earlier item.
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

import com.daoshun.lib.util.DensityUtils;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.VoteData;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;

import java.sql.SQLException;
import java.util.List;

/**
 * Poll list of the topic module: picture, title and number of votes of each poll. Opened polls
 * (read key "3" + voteid) have a grey title; the other colours follow the day or night mode.
 */
public class VoteListAdapter extends BaseAdapter {
	private Context mContext;
	private List<VoteData> mVoteDataList;
	private NewsReadRecordDao mNewsReadRecordDao;
	private CacheImageLoader mImageLoader;

	public VoteListAdapter(Context context, List<VoteData> voteDataList,
			NewsReadRecordDao newsReadRecordDao) {
		this.mContext = context;
		this.mVoteDataList = voteDataList;
		this.mNewsReadRecordDao = newsReadRecordDao;
		mImageLoader = new CacheImageLoader(context);
	}

	@Override
	public int getCount() {
		return mVoteDataList.size();
	}

	@Override
	public VoteData getItem(int position) {
		return mVoteDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Child views are looked up only when a row is inflated; reused rows take them from the
		// tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.vote_list_item, parent, false);
			mViewHolder.voteImg = (ImageView) convertView
					.findViewById(R.id.vote_img);
			mViewHolder.voteTitle = (TextView) convertView
					.findViewById(R.id.vote_title);
			mViewHolder.voteCount = (TextView) convertView
					.findViewById(R.id.vote_count);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		VoteData data = getItem(position);

		boolean hasReaded = false;
		try {
			// The key is "3" followed by the voteid; for example, voteid 7 gives "37". A failing
			// query is only logged, and the title then shows as unread.
			hasReaded = mNewsReadRecordDao.checkReaded("3" + data.getVoteid());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (hasReaded) {
			mViewHolder.voteTitle.setTextColor(Color.parseColor("#8E8E8E"));
		} else {
			if (Settings.NIGHT_MODE) {
				mViewHolder.voteTitle.setTextColor(Color.WHITE);
			} else {
				mViewHolder.voteTitle.setTextColor(Color.BLACK);
			}
		}
		if (Settings.NIGHT_MODE) {
			mViewHolder.voteCount.setTextColor(Color.WHITE);
		} else {
			mViewHolder.voteCount.setTextColor(Color.BLACK);
		}
		mViewHolder.voteTitle.setText(data.getTitle());
		// The number comes first and the string resource is appended directly, with no separator
		// added.
		mViewHolder.voteCount.setText(data.getTotalvotes() + mContext.getString(R.string.person_joined));

		// The placeholder stays in no-picture mode, without a picture and when the load fails.
		// The picture is requested at 97x53 dp, the size of the news list pictures.
		mViewHolder.voteImg.setImageResource(R.drawable.newlist_194x116);
		if (!Settings.NO_PICTURE_MODE && data.getPicUrl() != null
				&& data.getPicUrl().length() > 0) {
			// The requested size is converted from dp to pixels for the current screen, so the
			// loader gets a size that matches the row.
			mImageLoader.loadImage(data.getPicUrl(), mViewHolder.voteImg,
					DensityUtils.dp2px(mContext, 97),
					DensityUtils.dp2px(mContext, 53),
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
		return convertView;
	}

	private class ViewHolder {
		ImageView voteImg;
		TextView voteTitle;
		TextView voteCount;
	}
}
