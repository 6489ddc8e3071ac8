/*
 * Shows one news special as a scrolling list: an intro header, normal news rows, picture news
 * shown two per row, and an editor's note footer. On creation it shows the rows cached in the
 * local database at once and, when the intent carries a non-zero special id, fetches that special
 * from the server in an AsyncTask. The task flattens the server's two lists into one list, normal
 * items first and picture items after them, replaces the cached rows of the previous special, and
 * refreshes the adapter. The adapter maps list positions to rows using that order and the two
 * counts kept in fields, so the list and both counts must always be replaced together.
 */
package com.pribevan.zjnews.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.SpecialData;
import com.pribevan.zjnews.data.SpecialNewsData;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.db.dao.SpecialDao;
import com.pribevan.zjnews.net.data.GetSpecialListParam;
import com.pribevan.zjnews.net.data.GetSpecialListResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SpecialNewsActivity extends BaseActivity {
	/**
	 * Decimal string of the "specialid" extra; it stays null when the extra is missing or 0, and
	 * then no fetch is started.
	 */
	private String mSpecialid;

	/**
	 * Rows behind the adapter. After a fetch it holds every normal row followed by every picture
	 * row, and each row also carries the special-wide fields (intro, editor note, top picture),
	 * which the header and footer read from row 0.
	 */
	private List<SpecialData> mSpecialDatas = new ArrayList<SpecialData>();
	
	private SpecialAdapter mAdapter;
	private Button mSpecialBackBtn;
	private RefreshListView mSpecialListView;
	private LinearLayout mFrontLayout;
	
	private CacheImageLoader mImageLoader;
	
	private SpecialDao mSpecialDao;
	private NewsReadRecordDao mNewsReadRecordDao;
	/**
	 * Special id of the first cached row found at startup, or empty when the table is empty; a
	 * fetch deletes the rows stored under this id before it inserts the new ones.
	 */
	private String mLastSpecialId = "";
	/**
	 * Number of leading normal rows in mSpecialDatas; together with mPicNewsCount it fixes the row
	 * count and the index where picture pairs start.
	 */
	private int mNormalNewsCount;
	private int mPicNewsCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_layout);
		// findViews must run first because initView sets the adapter on the list view found there.
		findViews();
		initView();
		addListener();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of each resume here and of each pause in onPause, so the two
		// calls stay paired.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void addListener() {
		mSpecialBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	private void initView() {
		// A missing extra reads as 0, the same as an explicit 0, and both skip the network fetch.
		long id = getIntent().getLongExtra("specialid",0);
		if (id != 0) {
			mSpecialid = String.valueOf(id);
			// onPostExecute runs on the main thread, so it cannot run before this method returns;
			// by then the DAOs and the adapter it uses are set up below.
			new GetSpecialNewsTask().execute();
		}
		
		mImageLoader = new CacheImageLoader(this);
		
		try {
			List<SpecialData> datas = new ArrayList<SpecialData>();
			mSpecialDao = new SpecialDao(mApplication.mHelper);
			mNewsReadRecordDao = new NewsReadRecordDao(mApplication.mHelper);
			
			datas = mSpecialDao.queryForAll();
			
			if (datas != null && datas.size() > 0) {
				mLastSpecialId = datas.get(0).getSpecialid();
			
				// The rows kept are shown only for their own special.
				if (id == 0 || mLastSpecialId.equals(mSpecialid)) {
					mSpecialDatas = datas;
				}
				// These counts come from the stored type: 1 and 3 are normal, as getView shows
				// them, and 2 is picture. Rows of any other type are counted in neither.
				mNormalNewsCount = 0;
				mPicNewsCount = 0;
				if (mSpecialDatas != null && mSpecialDatas.size() > 0) {
					for (SpecialData data : mSpecialDatas) {
						if (data.getType() == 1 || data.getType() == 3) {
							mNormalNewsCount ++;
						}else if (data.getType() == 2) {
							mPicNewsCount ++;
						}
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		mAdapter = new SpecialAdapter();
		mSpecialListView.setAdapter(mAdapter);
	}


	private void findViews() {
		mSpecialBackBtn = (Button) findViewById(R.id.special_back_btn);
		mSpecialListView = (RefreshListView) findViewById(R.id.special_list);
		mFrontLayout = (LinearLayout)findViewById(R.id.front_layout);
		// Night mode shows the front overlay and a dark list background; the day colour has the
		// same RGB with alpha 00, so the list background is fully transparent.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mSpecialListView.setBackgroundColor(Color.parseColor("#2a2836"));
		}else {
			mSpecialListView.setBackgroundColor(Color.parseColor("#002a2836"));
			mFrontLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the request in the background and, back on the main thread, turns the response into
	 * cached rows and the new list.
	 */
	private class GetSpecialNewsTask extends AsyncTask<String, Void, GetSpecialListResult>{

		@Override
		protected GetSpecialListResult doInBackground(String... params) {
			GetSpecialListParam param = new GetSpecialListParam();
			param.setSpecialid(mSpecialid);
			param.setAction("getSpecialList");
			
			JSONAccessor accessor = new JSONAccessor(SpecialNewsActivity.this, 1);
			GetSpecialListResult result = accessor.execute("http://news.appapi.example:82/NewsApp/NewsServlet",param, 
					GetSpecialListResult.class);
					
			return result;
		}

		@Override
		protected void onPostExecute(GetSpecialListResult result) {
			super.onPostExecute(result);
			
			List<SpecialData> datas = new ArrayList<SpecialData>();
			
			// On a null result nothing changes and the cached rows stay on screen.
			if (result != null) {
				SpecialData data = null;
				
				// Here the counts are simply the sizes of the two server lists, whatever type each
				// item reports; for example 3 news items and 5 picture items give counts 3 and 5.
				mNormalNewsCount = 0;
				for (SpecialNewsData specialnews : result.getNewsList()) {
					data = new SpecialData();
					data.setSpecialid(mSpecialid);
					data.setEditorName(result.getEditorName());
					data.setEditorNote(result.getEditorNote());
					data.setIntroduction(result.getIntroduction());
					
					data.setNewsid(specialnews.getNewsid());
					data.setPicUrl(specialnews.getPicUrl());
					data.setShowlabel(specialnews.getShowlabel());
					data.setTitle(specialnews.getTitle());
					data.setToppic(result.getToppic());
					data.setType(specialnews.getType());
					// The row id is the special id and news id joined as strings, so special 12
					// with news 345 gives "12345".
					data.setId(mSpecialid+specialnews.getNewsid());
					mNormalNewsCount ++;
					datas.add(data);
				}
				
				mPicNewsCount = 0;
				// Picture items are appended only after all normal items, which is the order the
				// adapter's pair arithmetic assumes.
				for (SpecialNewsData specialpicnews : result.getPicNewsList()) {
					data = new SpecialData();
					data.setSpecialid(mSpecialid);
					data.setEditorName(result.getEditorName());
					data.setEditorNote(result.getEditorNote());
					data.setIntroduction(result.getIntroduction());
					
					data.setNewsid(specialpicnews.getNewsid());
					data.setPicUrl(specialpicnews.getPicUrl());
					data.setShowlabel(specialpicnews.getShowlabel());
					data.setTitle(specialpicnews.getTitle());
					data.setToppic(result.getToppic());
					data.setType(specialpicnews.getType());
					data.setId(mSpecialid+specialpicnews.getNewsid());
					mPicNewsCount ++;
					datas.add(data);
				}
						
				// Old rows are deleted before the insert so the table keeps a single special; an
				// SQL failure is only logged and the new list is still shown.
				try {
					if (mLastSpecialId != null && mLastSpecialId.length()>0) {
						mSpecialDao.deleteSpecialNewsBySpecialId(mLastSpecialId);
					}	
					
					mSpecialDao.insertSpecialNews(datas);
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
				mSpecialDatas.clear();
				// The adapter reads this field on every call, so reassigning it and then notifying
				// is enough to switch the list it shows.
				mSpecialDatas = datas;
				
				mAdapter.notifyDataSetChanged();
				
				try {
					// Records the special as read under the key "2" followed by its id; a failure
					// is only logged.
					mNewsReadRecordDao.insertData("2" + mSpecialid);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Lays out one header row, one row per normal item, one row per pair of picture items, and one
	 * footer row.
	 */
	private class SpecialAdapter extends BaseAdapter{
		private NewsViewHolder mNewsViewHolder;

		@Override
		public int getCount() {
			if (mSpecialDatas != null && mSpecialDatas.size()>0) {
				// Header plus normal rows plus picture pairs rounded up plus footer: 3 normal and
				// 5 picture items give 3 + 2 + 1 + 2 = 8 rows, with the intro at 0, normal rows at
				// 1 to 3, pairs at 4 to 6 and the editor note at 7.
				return mNormalNewsCount+mPicNewsCount/2+mPicNewsCount%2+2;
			}else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				// Position 0 is the intro header, so every other position is shifted back by one
				// to reach its row.
				return mSpecialDatas.get(position).getIntroduction();
			}else {
				return mSpecialDatas.get(position-1);
			}
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The header and footer are inflated on every call and never tagged, so the news
			// branch below never reuses them as recycled views.
			if (position == 0) {
				//专题说明
				convertView = LayoutInflater.from(SpecialNewsActivity.this).
				inflate(R.layout.special_itro_item, parent, false);
				ImageView mSpecialTopicImage = (ImageView)convertView.findViewById(R.id.special_topic_image);
				// The banner height is a fixed fraction of the screen width; a width of 720 px
				// gives (int)(720 / 4.7) = 153 px.
				mSpecialTopicImage.getLayoutParams().height = (int)(Settings.DISPLAY_WIDTH/4.7);
				TextView mSpecialIntroText = (TextView)convertView.findViewById(R.id.special_intro_text);
				
				// The banner drawable is the background, so it shows behind the image until the
				// top picture is loaded into the foreground.
				mSpecialTopicImage.setBackgroundResource(R.drawable.project_banenr_640x140);
				mSpecialTopicImage.setScaleType(ImageView.ScaleType.FIT_XY);
				
				if (Settings.NIGHT_MODE) {
					mSpecialIntroText.setTextColor(Color.WHITE);
					mSpecialIntroText.setBackgroundColor(Color.parseColor("#585858"));
				}else {
					mSpecialIntroText.setTextColor(Color.parseColor("#a0a0a0"));
				}
				
				if (mSpecialDatas.get(position).getToppic() == null) {
					mSpecialTopicImage.setVisibility(View.GONE);
				}else {
					mImageLoader.loadImage(mSpecialDatas.get(position).getToppic(), mSpecialTopicImage, Settings.DISPLAY_WIDTH, 
							Settings.DISPLAY_WIDTH/2, new ImageLoader.OnLoadListener() {
								
								@Override
								public void onLoad(Bitmap bitmap, View targetView, String imageName) {
									((ImageView)targetView).setImageBitmap(bitmap);
								}
							});
				}
				
				// An empty or null intro collapses the text view to zero height instead of hiding
				// it.
				if (mSpecialDatas.get(0).getIntroduction() == null || mSpecialDatas.get(0).getIntroduction().length() == 0) {
					mSpecialIntroText.setHeight(0);
				}else {
					mSpecialIntroText.setText(mSpecialDatas.get(0).getIntroduction());
				}
				
				
			}else if (position == getCount()-1) {
				//编者按
				convertView = LayoutInflater.from(SpecialNewsActivity.this).
						inflate(R.layout.special_editor_item, parent, false);
				TextView mSpecialEditornoteText = (TextView)convertView.findViewById(R.id.special_editornote_text);
				
				// A literal "null" string is handled the same as a missing note and hides the
				// text.
				if (mSpecialDatas.get(0).getEditorNote() == null || "null".equals(mSpecialDatas.get(0).getEditorNote())) {
					mSpecialEditornoteText.setVisibility(View.GONE);
				}else {
					mSpecialEditornoteText.setText(mSpecialDatas.get(0).getEditorNote());
				}
				
				if (Settings.NIGHT_MODE) {
					mSpecialEditornoteText.setTextColor(Color.WHITE);
				}else {
					mSpecialEditornoteText.setTextColor(Color.parseColor("#a0a0a0"));
				}
			}else {
				// Only news rows carry a tag, so a recycled view without one gets a fresh news
				// layout here.
				if (null != convertView && null != convertView.getTag()){
		        	mNewsViewHolder = (NewsViewHolder) convertView.getTag();
		        }else{
		        	mNewsViewHolder = new NewsViewHolder();
		    		convertView = LayoutInflater.from(SpecialNewsActivity.this).
		    				inflate(R.layout.special_news_item, parent, false);
		    		mNewsViewHolder.specialNewsLayout = (RelativeLayout)convertView.findViewById(R.id.special_normal_news_layout);
		    		mNewsViewHolder.specialNewsImage = (ImageView)convertView.findViewById(R.id.special_news_imageview);
		    		mNewsViewHolder.specialNewsText = (TextView)convertView.findViewById(R.id.special_news_textview);
		    		
		    		mNewsViewHolder.specialPicNewsLayout = (RelativeLayout)convertView.findViewById(R.id.special_pic_news_layout);
		    		mNewsViewHolder.specialPicImage1 = (ImageView)convertView.findViewById(R.id.special_pic_image1);
		    		mNewsViewHolder.specialPicImage2 = (ImageView)convertView.findViewById(R.id.special_pic_image2);
		    		mNewsViewHolder.specialPicText1 = (TextView)convertView.findViewById(R.id.special_pic_text1);
		    		mNewsViewHolder.specialPicText2 = (TextView)convertView.findViewById(R.id.special_pic_text2);
		    		mNewsViewHolder.specialPicLeftLayout = (RelativeLayout)convertView.findViewById(R.id.special_pic_left_layout);
		    		mNewsViewHolder.specialPicRightLayout = (RelativeLayout)convertView.findViewById(R.id.special_pic_right_layout);
		       		
		    		convertView.setTag(mNewsViewHolder);
		        }
				// Colours are set on every bind because a recycled row keeps whatever colours it
				// had before.
				if (Settings.NIGHT_MODE) {
					mNewsViewHolder.specialNewsText.setTextColor(Color.WHITE);
					mNewsViewHolder.specialPicText1.setTextColor(Color.WHITE);
					mNewsViewHolder.specialPicText2.setTextColor(Color.WHITE);
				}else {
					mNewsViewHolder.specialNewsText.setTextColor(Color.BLACK);
					mNewsViewHolder.specialPicText1.setTextColor(Color.BLACK);
					mNewsViewHolder.specialPicText2.setTextColor(Color.BLACK);
				}
				
				// The branch is chosen by the type of row position-1; for positions after the
				// normal rows that index always falls inside the picture rows, so those positions
				// take the paired branch.
				switch (mSpecialDatas.get(position-1).getType()) {
				case 1:
				case 3:
					//普通新闻
					mNewsViewHolder.specialNewsLayout.setVisibility(View.VISIBLE);
					mNewsViewHolder.specialPicNewsLayout.setVisibility(View.GONE);
					
					// Clearing the image first stops a recycled row from showing the previous
					// picture while the new one loads.
					mNewsViewHolder.specialNewsImage.setImageDrawable(null);
					mImageLoader.loadImage(mSpecialDatas.get(position-1).getPicUrl(), mNewsViewHolder.specialNewsImage, 
							DensityUtils.dp2px(SpecialNewsActivity.this, 96), DensityUtils.dp2px(SpecialNewsActivity.this, 58), new ImageLoader.OnLoadListener() {

								@Override
								public void onLoad(Bitmap bitmap, View targetView, String imageName) {
									((ImageView)targetView).setImageBitmap(bitmap);
								}
							});
					mNewsViewHolder.specialNewsText.setText(mSpecialDatas.get(position-1).getTitle());
					// The listener is replaced on every bind so a recycled row opens the news it
					// now shows, not the one it showed before.
					mNewsViewHolder.specialNewsLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(SpecialNewsActivity.this, "channelcount",getString(R.string.special));
							Intent intent = new Intent(SpecialNewsActivity.this,NewsDetailActivity.class);
							intent.putExtra("INTENT_NEWS_ID", mSpecialDatas.get(position-1).getNewsid());
							startActivity(intent);
						}
					});
					
					break;
				case 2:
					//图片新闻
					mNewsViewHolder.specialNewsLayout.setVisibility(View.GONE);
					mNewsViewHolder.specialPicNewsLayout.setVisibility(View.VISIBLE);
					
					//左边图
					int positionleft = mNormalNewsCount + 1 + 2*(position-mNormalNewsCount-1);
					mNewsViewHolder.specialPicImage1.setImageDrawable(null);
					mImageLoader.loadImage(mSpecialDatas.get(positionleft-1).getPicUrl(), mNewsViewHolder.specialPicImage1, 
							DensityUtils.dp2px(SpecialNewsActivity.this, 140), DensityUtils.dp2px(SpecialNewsActivity.this, 80), new ImageLoader.OnLoadListener() {
								
								@Override
								public void onLoad(Bitmap bitmap, View targetView, String imageName) {
									((ImageView)targetView).setImageBitmap(bitmap);
								}
							});
					mNewsViewHolder.specialPicText1.setText(mSpecialDatas.get(positionleft-1).getTitle());
					mNewsViewHolder.specialPicLeftLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(SpecialNewsActivity.this, "channelcount",getString(R.string.special));
							Intent intent = new Intent(SpecialNewsActivity.this,PictureDetailsActivity.class);
							// This index equals positionleft - 1, the same row whose picture and
							// title are shown on the left.
							intent.putExtra("INTENT_NEWS_ID", mSpecialDatas.get((position-mNormalNewsCount-1)*2+mNormalNewsCount).getNewsid());
							startActivity(intent);
						}
					});
					
					// True when row index positionleft, the right item of the pair, exists; with 3
					// normal and 5 picture rows, position 6 gives positionleft 8 against size 8,
					// so the last pair shows only its left item.
					if (positionleft <= mSpecialDatas.size()-1) {//还有右边图
						//右边图
						int positionright = mNormalNewsCount + 2 + 2*(position-mNormalNewsCount-1);
						mNewsViewHolder.specialPicImage2.setVisibility(View.VISIBLE);
						mNewsViewHolder.specialPicText2.setVisibility(View.VISIBLE);
						mNewsViewHolder.specialPicImage2.setImageDrawable(null);
						mImageLoader.loadImage(mSpecialDatas.get(positionright-1).getPicUrl(), mNewsViewHolder.specialPicImage2, 
								DensityUtils.dp2px(SpecialNewsActivity.this, 140), DensityUtils.dp2px(SpecialNewsActivity.this, 80), new ImageLoader.OnLoadListener() {
									
									@Override
									public void onLoad(Bitmap bitmap, View targetView, String imageName) {
										((ImageView)targetView).setImageBitmap(bitmap);
									}
								});
						mNewsViewHolder.specialPicText2.setText(mSpecialDatas.get(positionright-1).getTitle());
						mNewsViewHolder.specialPicRightLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(SpecialNewsActivity.this, "channelcount",getString(R.string.special));
								Intent intent = new Intent(SpecialNewsActivity.this,PictureDetailsActivity.class);
								// This index equals positionright - 1, the row shown on the right.
								intent.putExtra("INTENT_NEWS_ID", mSpecialDatas.get((position-mNormalNewsCount-1)*2+1+mNormalNewsCount).getNewsid());
								startActivity(intent);
							}
						});
					}else {
						mNewsViewHolder.specialPicImage2.setVisibility(View.GONE);
						mNewsViewHolder.specialPicText2.setVisibility(View.GONE);
						// Removing the listener stops a recycled row from opening the right item
						// it held before.
						mNewsViewHolder.specialPicRightLayout.setOnClickListener(null);
					}
					
					break;
				default:
					break;
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the subviews of a news row; one layout contains both the normal and the paired picture
	 * variants, and getView shows one of them by visibility.
	 */
	class NewsViewHolder {
		RelativeLayout specialNewsLayout;//普通新闻
		ImageView specialNewsImage;
		TextView specialNewsText;
		
		RelativeLayout specialPicNewsLayout;
		
		RelativeLayout specialPicLeftLayout;//图片新闻左
		ImageView specialPicImage1;
		TextView specialPicText1;
		
		RelativeLayout specialPicRightLayout;//图片新闻右
		ImageView specialPicImage2;
		TextView specialPicText2;
	}
	
	


}
