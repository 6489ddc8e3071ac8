/*
 * Binds each NewsData in a list to a two-text row, with the title above the introduction, and
 * reuses inflated rows through a ViewHolder kept in the view tag. Title color depends on whether
 * NewsReadRecordDao reports the item as read and on Settings.NIGHT_MODE, while the introduction's
 * text and background follow the night-mode flag alone.
 */
package com.pribevan.zjnews.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;

import java.sql.SQLException;
import java.util.List;

public class CommentNewsListAdapter extends BaseAdapter {
	private List<NewsData> mNewsDataList;
	private Context mContext;
	private NewsReadRecordDao mNewsReadRecordDao;

	public CommentNewsListAdapter(Context context, List<NewsData> list,
			NewsReadRecordDao newsReadRecordDao) {
		this.mContext = context;
		this.mNewsDataList = list;
		this.mNewsReadRecordDao = newsReadRecordDao;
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
		// The position doubles as the id, so ids follow list order and shift whenever the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.topic_of_conversation, parent, false);
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.news_content);
			mViewHolder.comment = (TextView) convertView
					.findViewById(R.id.theme_content);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		NewsData data = getItem(position);
		// The read-record key is the source number followed by the news id as text, e.g. datafrom
		// 1 and newsid 345 give "1345"; if the lookup throws, the flag stays false and the title
		// shows as unread.
		boolean hasReaded = false;
		try {
			hasReaded = mNewsReadRecordDao.checkReaded(String.valueOf(data
					.getDatafrom()) + data.getNewsid());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Colors are set on every bind because a recycled row still carries the colors of whatever
		// item it showed before.
		if (hasReaded) {
			mViewHolder.title.setTextColor(Color.parseColor("#8E8E8E"));
		} else {
			if (Settings.NIGHT_MODE) {
				mViewHolder.title.setTextColor(Color.WHITE);
			} else {
				mViewHolder.title.setTextColor(Color.BLACK);
			}
		}
		if (Settings.NIGHT_MODE) {
			mViewHolder.comment.setTextColor(Color.WHITE);
			mViewHolder.comment.setBackgroundColor(Color.parseColor("#494949"));
		} else {
			mViewHolder.comment.setTextColor(Color.BLACK);
			mViewHolder.comment.setBackgroundColor(Color.parseColor("#E5E5E5"));
		}
		mViewHolder.title.setText(data.getTitle());
		mViewHolder.comment.setText(data.getIntroduction());
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView comment;
	}
}
