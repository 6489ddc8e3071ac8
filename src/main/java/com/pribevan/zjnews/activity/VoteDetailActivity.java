/*
 * Shows one poll and lets the user vote on it. It reads the vote id from the launching intent and
 * loads the poll with GetVoteDetailTask. setVoteDetail then builds one row per option, either as a
 * result bar or as a voting control. A single-choice vote is sent by tapping a row. A
 * multiple-choice vote is sent with the submit button, which joins the checked option ids. After
 * the server accepts a vote, SubmitVoteTask fetches the poll again, so the same rows are rebuilt
 * in result mode. The option ids picked for the request travel between the click handlers and the
 * background task through a shared field.
 */
package com.pribevan.zjnews.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Option;
import com.pribevan.zjnews.data.VoteDetailData;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.net.data.GetVoteDetailParam;
import com.pribevan.zjnews.net.data.GetVoteDetailResult;
import com.pribevan.zjnews.net.data.SubmitVotesParam;
import com.pribevan.zjnews.net.data.SubmitVotesResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投票详情
 */
public class VoteDetailActivity extends BaseActivity {

	/** 投票id */
	private long mVoteId;
	/** 选中的option id */
	private String mOptionParamData;
	/** 返回按钮 */
	private ImageView mBackBtn;
	/** 提交按钮 */
	private ImageView mSubmitBtn;
	/**
	 * Row holding the linked news title and abstract. It is hidden with the divider when the poll
	 * has no news id, and otherwise opens that news item on tap.
	 */
	private RelativeLayout mNewsTitleLayout;
	/** 新闻标题 */
	private TextView mNewsTitle;
	/** 新闻摘要 */
	private TextView mNewsAbstract;
	/** 投票头 */
	private TextView mVoteTitle;
	/** 投票时间 */
	private TextView mVoteTime;
	/** 投票参与数量 */
	private TextView mVoteAmount;
	/** 投票选项布局 */
	private LinearLayout mVoteOptionLayout;
	/** 投票布局 */
	private RelativeLayout mVoteLayout;
	/** 夜间模式时显示的布局 */
	private LinearLayout mFrontLayout;
	/** 顶部分割线 */
	private ImageView mDivider;
	/** 图片缓存加载工具 */
	private CacheImageLoader mImageLoader;
	/** 投票选项checkbox list */
	private List<CheckBox> mOptionCheckList = new ArrayList<CheckBox>();
	/** 数据库访问对象 */
	private NewsReadRecordDao mNewsReadRecordDao;
	/** 投票详情 */
	private VoteDetailData mVoteDetailData;
	/**
	 * Shown only while GetVoteDetailTask is loading; SubmitVoteTask shows no dialog.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_detail_layout);

		// The id falls back to 0 when the extra is absent, and that value is still sent in the
		// request.
		mVoteId = getIntent().getLongExtra("INTENT_VOTE_ID", 0);
		mImageLoader = new CacheImageLoader(this);
		mProgressDialog = new ProgressDialog(this);
		try {
			// The DAO keeps mApplication.mHelper; if construction throws, the field stays null.
			mNewsReadRecordDao = new NewsReadRecordDao(mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Views must be found before initViews and before the task starts, because setVoteDetail
		// writes into them once the load finishes.
		findViews();
		initViews();

		new GetVoteDetailTask().execute();
	}

	@SuppressLint("CutPasteId")
	private void findViews() {
		mBackBtn = (ImageView) findViewById(R.id.back);
		mSubmitBtn = (ImageView) findViewById(R.id.submit);
		mNewsTitleLayout = (RelativeLayout) findViewById(R.id.news_title_layout);
		mNewsTitle = (TextView) findViewById(R.id.news_title);
		mNewsAbstract = (TextView) findViewById(R.id.news_abstract);
		mVoteTitle = (TextView) findViewById(R.id.vote_title);
		mVoteTime = (TextView) findViewById(R.id.vote_time);
		mVoteAmount = (TextView) findViewById(R.id.vote_ammount);
		mVoteOptionLayout = (LinearLayout) findViewById(R.id.vote_option_layout);

		mVoteLayout = (RelativeLayout) findViewById(R.id.vote_layout);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		mDivider = (ImageView) findViewById(R.id.devider_line);
		// Settings.NIGHT_MODE is read only here, so the colour scheme is fixed for the life of
		// this screen.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mVoteLayout.setBackgroundColor(Color.parseColor("#2a2836"));
			mDivider.setBackgroundColor(Color.BLACK);
			mNewsTitle.setTextColor(Color.WHITE);
			mNewsAbstract.setTextColor(Color.parseColor("#99f0f0f0"));
			mVoteTitle.setTextColor(Color.WHITE);
			mVoteTime.setTextColor(Color.parseColor("#99f0f0f0"));
			mVoteAmount.setTextColor(Color.parseColor("#99f0f0f0"));
		} else {
			mVoteLayout.setBackgroundColor(Color.WHITE);
			mFrontLayout.setVisibility(View.GONE);
			mDivider.setBackgroundResource(R.drawable.table_split_line);
			mNewsTitle.setTextColor(Color.BLACK);
			mNewsAbstract.setTextColor(Color.parseColor("#8a8889"));
			mVoteTitle.setTextColor(Color.BLACK);
			mVoteTime.setTextColor(Color.parseColor("#8a8889"));
			mVoteAmount.setTextColor(Color.parseColor("#8a8889"));
		}
	}

	private void initViews() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fills every header view from result and rebuilds the option rows. Rows become result bars
	 * when the poll is closed or the user has already voted; otherwise they become voting controls
	 * that set mOptionParamData and start SubmitVoteTask.
	 */
	private void setVoteDetail(final VoteDetailData result, boolean isLocal) {
		// Clearing first means that running it again after a successful vote replaces the rows
		// instead of appending a second set.
		mVoteOptionLayout.removeAllViews();

		mNewsTitle.setText(result.getNewstitle());
		mNewsAbstract.setText(result.getNewsabstract());
		mVoteTitle.setText(result.getVotestitle());
		mVoteTime.setText(getString(R.string.vote_time)
				+ formatTime(result.getStarttime()) + "--"
				+ formatTime(result.getEndtime()));
		mVoteAmount.setText(result.getVotescount()
				+ getString(R.string.person_joined));
		// A news id of 0 means no linked news item, so the title row and its divider are removed.
		if (result.getNewsid() == 0) {
			mDivider.setVisibility(View.GONE);
			mNewsTitleLayout.setVisibility(View.GONE);
		} else {
			mNewsTitleLayout.setOnClickListener(new OnSingleClickListener(500) {
				@Override
				public void doOnClick(View v) {
					Intent intent = new Intent();
					// Newstype 1 or 3 opens NewsDetailActivity and newstype 2 opens
					// PictureDetailsActivity; both receive the news id as INTENT_NEWS_ID.
					if (result.getNewstype() == 1 || result.getNewstype() == 3) {
						intent.setClass(VoteDetailActivity.this,
								NewsDetailActivity.class);
					} else if (result.getNewstype() == 2) {
						intent.setClass(VoteDetailActivity.this,
								PictureDetailsActivity.class);
					}
					intent.putExtra("INTENT_NEWS_ID",
							result.getNewsid());
					startActivity(intent);
				}
			});
		}

		final int votetype = result.getVotestype();
		if (result.getOptionList().size() > 0) {
			for (int i = 0; i < result.getOptionList().size(); i++) {
				final Option option = result.getOptionList().get(i);
				RelativeLayout view;
				// An option with a non-empty picture URL gets the richer item layout with an
				// image; otherwise it gets the text-only layout.
				if (option.getOptionpicUrl() != null
						&& !"".equals(option.getOptionpicUrl())) {
					view = (RelativeLayout) getLayoutInflater().inflate(
							R.layout.vote_detail_item, null, false);
					ImageView picView = (ImageView) view
							.findViewById(R.id.vote_pic);
					TextView title = (TextView) view
							.findViewById(R.id.vote_title);
					TextView contentView = (TextView) view
							.findViewById(R.id.vote_content);

					picView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The image is requested at 40dp square, and the bitmap is set only when one
					// arrives, so a failed load leaves the view as inflated.
					mImageLoader.loadImage(option.getOptionpicUrl(), picView,
							DensityUtils.dp2px(this, 40),
							DensityUtils.dp2px(this, 40),
							new ImageLoader.OnLoadListener() {
								@Override
								public void onLoad(Bitmap bitmap,
										View targetView, String imageName) {
									if (bitmap != null) {
										((ImageView) targetView)
												.setImageBitmap(bitmap);
									}
								}
							});
					title.setText(option.getOptiontitle());
					contentView.setText(option.getOptioncontent());
				} else {
					view = (RelativeLayout) getLayoutInflater().inflate(
							R.layout.vote_detail_simple_item, null, false);
					TextView titleView = (TextView) view
							.findViewById(R.id.vote_title);
					TextView contentView = (TextView) view
							.findViewById(R.id.vote_content);
					// Empty or null titles and contents are skipped, so the layout's own text
					// stays in place.
					if (option.getOptiontitle() != null
							&& !"".equals(option.getOptiontitle())) {
						titleView.setText(option.getOptiontitle() + "");
					}
					if (option.getOptioncontent() != null
							&& !"".equals(option.getOptioncontent())) {
						contentView.setText(option.getOptioncontent() + "");
					}
				}
				final CheckBox checkbox = (CheckBox) view
						.findViewById(R.id.vote_box);
				// The tag carries the option id, which the submit handler reads back from each
				// checked box.
				checkbox.setTag(option.getOptionid());
				LinearLayout resultLayout = (LinearLayout) view
						.findViewById(R.id.vote_result_layout);
				RelativeLayout voteLayout = (RelativeLayout) view
						.findViewById(R.id.vote_item_layout);
				View resultCanvas = view.findViewById(R.id.vote_result_canves);
				TextView resultPercent = (TextView) view
						.findViewById(R.id.vote_result_percent);

				// 已截止或已投过票时显示投票结果
				if (result.getDateFlg() == 0 || result.getVotesflg() == 1) {
					mSubmitBtn.setVisibility(View.GONE);
					checkbox.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					if (Settings.NIGHT_MODE) {
						voteLayout.setBackgroundColor(Color
								.parseColor("#00ffffff"));
					} else {
						voteLayout.setBackgroundColor(Color
								.parseColor("#f1f1f1"));
					}

					// The bar's full width is the screen width minus 100dp. For example, with a
					// 1080px display and 100dp equal to 300px, totalWidth is 780. An option with
					// 30 of 120 votes then gets 780*30/120 = 195px.
					int totalWidth = Settings.DISPLAY_WIDTH
							- DensityUtils.dp2px(this, 100);
					if (result.getVotescount() > 0) {
						resultCanvas.getLayoutParams().width = totalWidth
								* option.getCount() / result.getVotescount();
					} else {
						resultCanvas.getLayoutParams().width = 0;
					}
					// Bar colours cycle by option position, so the fifth option reuses the first
					// colour.
					switch (i % 4) {
					case 0:
						resultCanvas.setBackgroundColor(getResources()
								.getColor(R.color.vote_first));
						break;
					case 1:
						resultCanvas.setBackgroundColor(getResources()
								.getColor(R.color.vote_second));
						break;
					case 2:
						resultCanvas.setBackgroundColor(getResources()
								.getColor(R.color.vote_third));
						break;
					case 3:
						resultCanvas.setBackgroundColor(getResources()
								.getColor(R.color.vote_fourth));
						break;
					}
					if (result.getVotescount() != 0) {
						// Integer division truncates the percentage. For example, 1 vote of 3
						// shows 33%, so the shown values can add up to less than 100.
						resultPercent.setText(100 * option.getCount()
								/ result.getVotescount() + "%");
					} else {
						resultPercent.setText("0%");
					}
				} else {
					// Votestype 2 is multiple choice: the checkboxes are collected for the submit
					// button and the title gets a marker icon. Any other type submits as soon as a
					// row is tapped.
					if (votetype == 2) {
						checkbox.setVisibility(View.VISIBLE);

						mOptionCheckList.add(checkbox);
						Drawable drawable = getResources().getDrawable(
								R.drawable.multiple_choice_logo);
						drawable.setBounds(0, 0,
								DensityUtils.dp2px(this, 25),
								DensityUtils.dp2px(this, 13));
						mVoteTitle.setCompoundDrawables(drawable, null, null,
								null);

						mSubmitBtn.setVisibility(View.VISIBLE);
					} else {
						checkbox.setVisibility(View.GONE);

						mSubmitBtn.setVisibility(View.GONE);
						view.setOnClickListener(new OnSingleClickListener(500) {
							@Override
							public void doOnClick(View v) {
								if (CommonUtils
										.checkNetworkState(VoteDetailActivity.this)) {
									if (checkLogin()) {
										// A single-choice submission sends just this option's id
										// as text.
										mOptionParamData = option
												.getOptionid() + "";
										new SubmitVoteTask().execute();
									}
								} else {
									Toast.makeText(
											VoteDetailActivity.this,
											R.string.prompt_network_NotConnected_vote_failed,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					resultLayout.setVisibility(View.GONE);
				}

				mVoteOptionLayout.addView(view);
			}
			// The submit button joins the ids of the checked boxes with commas. For example,
			// checked ids 4 and 7 give "4,7,", and the trailing comma is cut to leave "4,7".
			mSubmitBtn.setOnClickListener(new OnSingleClickListener(500) {
				@Override
				public void doOnClick(View v) {
					if (CommonUtils.checkNetworkState(VoteDetailActivity.this)) {
						if (checkLogin()) {
							mOptionParamData = "";
							for (CheckBox checkBox : mOptionCheckList) {
								if (checkBox.isChecked()) {
									mOptionParamData = mOptionParamData
											+ checkBox.getTag().toString()
											+ ",";
								}
							}
							// An empty string means no box was checked, so the user is prompted
							// and no request is sent.
							if (mOptionParamData.length() == 0) {
								Toast.makeText(
										VoteDetailActivity.this,
										R.string.prompt_select_AnOption_ToVote,
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								mOptionParamData = mOptionParamData.substring(
										0, mOptionParamData.length() - 1);
								new SubmitVoteTask().execute();
							}
						}
					} else {
						Toast.makeText(
								VoteDetailActivity.this,
								R.string.prompt_network_NotConnected_vote_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	/**
	 * 时间的格式化
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(String time) {
		// Parses the server's "yyyy-MM-dd HH:mm:ss" text and reformats it with the pattern from
		// the vote_time_formate string resource. Null, empty or unparseable input yields an empty
		// string, so the time line shows only the separator.
		if (time != null && time.length() > 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = dateFormat.parse(time);
				SimpleDateFormat dateResultFormat = new SimpleDateFormat(
						getString(R.string.vote_time_formate));
				return dateResultFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 获取指定投票详情task
	 */
	private class GetVoteDetailTask extends
			AsyncTask<Void, Void, GetVoteDetailResult> {

		@Override
		protected void onPreExecute() {
			// The dialog is shown only if it is not already up, so a reload does not stack a
			// second one.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setTitle(R.string.app_name);
				mProgressDialog.setMessage(getString(R.string.loading));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected GetVoteDetailResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(VoteDetailActivity.this,
					1);
			GetVoteDetailParam param = new GetVoteDetailParam();
			param.setAction("GetVotes");
			// The user id comes from AppContents. The fetch sends no session id, unlike the submit
			// request.
			param.setUserid(AppContents.getUserInfo().getUserid());
			param.setVoteid(mVoteId);
			return accessor.execute(
					"http://api.news.example:82/service/NewsServlet", param,
					GetVoteDetailResult.class);
		}

		@Override
		protected void onPostExecute(GetVoteDetailResult result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Only code 1 with a non-null detail updates the screen; any other reply leaves the
			// current views untouched with no message.
			if (result != null && result.getCode() == 1) {
				mVoteDetailData = result.getVoteDetail();
				if (mVoteDetailData != null) {
					setVoteDetail(mVoteDetailData, false);

					// 记录该投票已读
					try {
						// Marks the poll as read under a key made of "3" followed by the vote id.
						// A SQLException here is only logged, so the screen still shows.
						mNewsReadRecordDao.insertData("3" + mVoteId);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 投票task
	 */
	private class SubmitVoteTask extends
			AsyncTask<Void, Void, SubmitVotesResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SubmitVotesResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(VoteDetailActivity.this,
					1);
			SubmitVotesParam param = new SubmitVotesParam();
			param.setAction("SubmitVotes");
			// The session id is sent alongside the user id, so checkLogin must have passed before
			// this task is started.
			param.setUserid(AppContents.getUserInfo().getUserid());
			param.setSessionid(AppContents.getUserInfo().getSessionid());
			param.setVoteid(mVoteId);
			// The value is read here on the background thread, as set by whichever click handler
			// started the task.
			param.setOptionid(mOptionParamData);
			return accessor.execute(
					"http://api.news.example:82/service/NewsServlet", param,
					SubmitVotesResult.class);
		}

		@Override
		protected void onPostExecute(SubmitVotesResult result) {
			super.onPostExecute(result);
			// Code 1 triggers a fresh load so the rows switch to result mode. Code 2 means the
			// user has already voted. Null or any other code is reported as a network failure.
			if (result != null && result.getCode() == 1) {
				new GetVoteDetailTask().execute();
			} else if (result != null && result.getCode() == 2) {
				Toast.makeText(VoteDetailActivity.this,
						R.string.prompt_have_voted, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(VoteDetailActivity.this,
						R.string.prompt_cannot_access_network_tryagain_later,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
