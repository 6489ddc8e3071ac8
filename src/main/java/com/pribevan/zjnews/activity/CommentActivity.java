/*
 * Shows the comments for one news item in a pull-to-refresh list and lets the user post a new
 * comment or reply to an existing one. onCreate reads the news id, title and comment state from
 * the intent; findViews then applies day or night colours, and initViews wires the listeners and
 * starts the first load. GetCommentListTask fetches pages keyed by mCommentId, and
 * CommentListAdapter renders the featured list first, then the ordinary list, with replies nested
 * under each row. Tapping any comment places the shared mOperDialog over it; its reply button sets
 * mReplyCommentId, which SubmitCommentTask sends and then clears before reloading the list.
 */
package com.pribevan.zjnews.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnRefreshListener;
import com.daoshun.lib.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.net.data.GetNewsCommentParam;
import com.pribevan.zjnews.net.data.GetNewsCommentResult;
import com.pribevan.zjnews.net.data.SubmitCommentParam;
import com.pribevan.zjnews.net.data.SubmitCommentResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends BaseActivity {

	private CommentListAdapter mAdapter;
	private ImageView mBackBtn;
	private LinearLayout mSourceLayout;
	private Button mSubmitBtn;
	private EditText mInputEdit;
	private MyRefreshListView mListView;
	private RelativeLayout mEditCommentLayout;

	private MoreFooter mFooter;

	/**
	 * Id of the news whose comments are shown; it is 0 when the intent lacks the extra, and it is
	 * sent with every list and submit request.
	 */
	private long mNewsId;

	/**
	 * Ordinary comments accumulated across pages; they are cleared only when a load that began
	 * with mCommentId 0 succeeds.
	 */
	private List<Comment> mCommentList = new ArrayList<Comment>();
	/**
	 * Featured comments, always rendered before mCommentList, so every adapter position past them
	 * is offset by this list's size.
	 */
	private List<Comment> mGreatCommentList = new ArrayList<Comment>();

	/**
	 * One floating panel with reply and copy buttons, shared by all rows; each tap repositions it
	 * and rebinds its buttons, and any scroll hides it.
	 */
	private LinearLayout mOperDialog;

	private View mCommentBtn;

	private View mCopyBtn;

	private String mTitle;

	private CacheImageLoader mImageLoader;

	private RelativeLayout mCommentLayout;

	private LinearLayout mFrontLayout;
	/**
	 * After a successful submit, 2 shows a plain success toast and 3 a wait-for-review toast; any
	 * other value shows none.
	 */
	private int mCommentState;

	/**
	 * Paging cursor: 0 means load the first page and replace both lists; otherwise it holds the id
	 * of the last ordinary comment, and the results are appended.
	 */
	private int mCommentId = 0;

	/**
	 * Id of the comment being replied to, or 0 for a top-level comment; the reply button sets it,
	 * and a successful submit or a back press clears it.
	 */
	private int mReplyCommentId = 0;

	/**
	 * True while a GetCommentListTask is running; only the scroll-to-end trigger checks it.
	 */
	private boolean mLoading = false;

	private InputMethodManager mInputMethodManager;

	/**
	 * 记录点击时的控件位置，为重绘功能所用，左
	 */
	private int left;
	/**
	 * 记录点击时的控件位置，为重绘功能所用，顶
	 */
	private int top;
	/**
	 * 记录点击时的控件位置，为重绘功能所用，右
	 */
	private int right;
	/**
	 * 记录点击时的控件位置，为重绘功能所用，底
	 */
	private int bottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		mImageLoader = new CacheImageLoader(this);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mNewsId = getIntent().getLongExtra("INTENT_NEWS_ID", 0);
		mTitle = getIntent().getStringExtra("title");
		mCommentState = getIntent().getIntExtra(
				"INTENT_COMMENT_STATE", 0);
		// findViews must run first, because initViews uses the views it assigns.
		findViews();
		initViews();
	}

	private void findViews() {
		mCommentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		mBackBtn = (ImageView) findViewById(R.id.back);
		mSourceLayout = (LinearLayout) findViewById(R.id.source);
		mSubmitBtn = (Button) findViewById(R.id.submit);
		mInputEdit = (EditText) findViewById(R.id.input);
		mOperDialog = (LinearLayout) findViewById(R.id.dialog_layout);
		mCommentBtn = findViewById(R.id.comment);
		mCopyBtn = findViewById(R.id.copy);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		mListView = (MyRefreshListView) findViewById(R.id.comment_list);
		mEditCommentLayout = (RelativeLayout) findViewById(R.id.edit_comment_layout);
		// The footer is created detached; GetCommentListTask attaches it only when the server
		// reports more comments.
		mFooter = new MoreFooter(this);

		// 设置夜间模式
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mCommentLayout.setBackgroundColor(Color.parseColor("#2a2836"));
			mListView.setBackgroundColor(Color.parseColor("#2a2836"));
			mListView.setDivider(getResources().getDrawable(R.color.black));
			mEditCommentLayout.setBackgroundColor(Color.parseColor("#585858"));
			mListView.setDividerHeight(1);

		} else {
			mCommentLayout.setBackgroundColor(Color.parseColor("#002a2836"));
			mListView.setBackgroundColor(Color.parseColor("#00000000"));
			mListView.setDivider(getResources().getDrawable(R.color.devider));
			mListView.setDividerHeight(1);
			mEditCommentLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
			mFrontLayout.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the source bar closes the screen, exactly as the back icon does.
		mSourceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input that is empty or only whitespace is rejected with a toast and no request
				// is sent, though the text actually sent is not trimmed.
				if (mInputEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(CommentActivity.this,
							R.string.prompt_please_input_comment,
							Toast.LENGTH_SHORT).show();
				} else {
					new SubmitCommentTask().execute();
				}
			}
		});

		mListView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(this));
		mListView.setOnRefreshHeaderListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting the cursor makes the task replace the lists and complete the header
				// indicator instead of the footer.
				mCommentId = 0;
				new GetCommentListTask().execute();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Fires only when the list settles with its last adapter row visible, which is
					// the footer row when one is attached.
					if (view.getLastVisiblePosition() + 1 == view.getAdapter()
							.getCount()) {
						if (mListView.getFooterViewsCount() > 0) {
							// 获取更多评论
							if (mListView.getFooterViewsCount() > 0 && !mLoading) {
								new GetCommentListTask().execute();
							}
						}
					}
				}
				// Every scroll-state change hides the dialog, because its fixed coordinates no
				// longer match the moved row.
				mOperDialog.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mOperDialog.setVisibility(View.INVISIBLE);
			}
		});
		mAdapter = new CommentListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.instantLoad();
	}

	/**
	 * Centres the dialog horizontally on the screen and puts its bottom edge at the vertical
	 * middle of the tapped text. For example, with a display width of 720 and a dialog width of
	 * 300, left is 210 and right is 510; with location[1] 500, a status bar of 50 and
	 * contentHeight 100, bottom is 500. Subtracting the status bar converts screen coordinates
	 * into window coordinates.
	 */
	private void setOperDialog(final int[] location, final Comment comment,
			int contentHeight) {
		// 设置布局位置
		/** 记录点击时的控件位置，为重绘功能所用, 左 */
		left = Settings.DISPLAY_WIDTH / 2
				- mOperDialog.getLayoutParams().width / 2;

		/** 记录点击时的控件位置，为重绘功能所用, 底 */
		bottom = location[1] - DensityUtils.getStatusBarHeight(this) + contentHeight / 2;
		/** 记录点击时的控件位置，为重绘功能所用, 右 */
		right = left + mOperDialog.getLayoutParams().width;
		/** 记录点击时的控件位置，为重绘功能所用, 顶 */
		top = bottom - mOperDialog.getLayoutParams().height;
		// Positions the dialog directly; the bounds are kept in fields so that onResume can apply
		// them again.
		mOperDialog.layout(left, top, right, bottom);

		// The listeners are rebuilt on every tap so that they capture the comment just tapped.
		mCommentBtn.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				mOperDialog.setVisibility(View.INVISIBLE);
				// The next submit sends this id as replyid, making the post a reply.
				mReplyCommentId = comment.getCommentid();
				mInputEdit.requestFocus();
				// Focuses the input and toggles the soft keyboard so the user can type the reply
				// at once.
				mInputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mCopyBtn.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				mOperDialog.setVisibility(View.INVISIBLE);
				// 得到剪贴板管理器
				ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				// Copies the comment's content as plain text.
				clip.setText(comment.getContent());
			}
		});
		mOperDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Flattens the two lists into one: positions 0 to g-1 come from the featured list of size g,
	 * and later positions come from mCommentList.
	 */
	private class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentList.size() + mGreatCommentList.size();
		}

		@Override
		public Comment getItem(int position) {
			// With two featured comments, position 1 gives featured item 1, and position 2 gives
			// mCommentList item 0.
			return position <= mGreatCommentList.size() - 1 ? mGreatCommentList
					.get(position) : mCommentList.get(position
					- mGreatCommentList.size());
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, not the comment id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the holder, so every visual property below is set on each
			// bind to avoid stale content from an earlier row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.comment_item, null, false);

				holder.commentLayout = (RelativeLayout) convertView
						.findViewById(R.id.comment_layout);
				holder.descLayout = (FrameLayout) convertView
						.findViewById(R.id.comment_description_layout);
				holder.commentDesc = (TextView) convertView
						.findViewById(R.id.comment_description);
				holder.greatCommentDesc = (TextView) convertView
						.findViewById(R.id.great_comment_description);
				holder.userPortrait = (ImageView) convertView
						.findViewById(R.id.comment_user_portrait);
				holder.userName = (TextView) convertView
						.findViewById(R.id.comment_user_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.comment_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.expandCommentLayout = (FrameLayout) convertView
						.findViewById(R.id.expand_comment_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            //夜间模式内容颜色
			if(Settings.NIGHT_MODE){
				holder.content.setTextColor(Color.WHITE);
			}else{
				holder.content.setTextColor(Color.BLACK);
			}
			// With featured comments, row 0 shows the featured caption and row g shows the
			// ordinary caption. Without them, only row 0 shows the ordinary caption. For example,
			// with g = 3, row 0 has the featured caption, row 3 has the ordinary one, and all
			// other rows hide the caption.
			if (this.getCount() > 0
					&& mGreatCommentList.size() > 0
					&& (position == 0 || position == mGreatCommentList.size())) {
				if (position == 0) {
					holder.descLayout.setVisibility(View.VISIBLE);
					holder.greatCommentDesc.setVisibility(View.VISIBLE);
					holder.commentDesc.setVisibility(View.GONE);
				} else {
					holder.descLayout.setVisibility(View.VISIBLE);
					holder.greatCommentDesc.setVisibility(View.GONE);
					holder.commentDesc.setVisibility(View.VISIBLE);
				}
			} else {
				if ((this.getCount() > 0 && position == 0) || this.getCount() == 0) {
					holder.descLayout.setVisibility(View.VISIBLE);
					holder.greatCommentDesc.setVisibility(View.GONE);
					holder.commentDesc.setVisibility(View.VISIBLE);
				} else {
					holder.descLayout.setVisibility(View.GONE);
				}
			}
			Comment data = this.getItem(position);
			// The placeholder is set before the asynchronous load, so a recycled row never shows
			// the previous user's portrait while the new image loads.
			holder.userPortrait.setBackgroundResource(R.drawable.head_image_bg);
			if (data.getUserportrait() != null
					&& data.getUserportrait().length() > 0) {
				mImageLoader.loadImage(data.getUserportrait(),
						holder.userPortrait, new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								if (bitmap != null) {
									((ImageView) targetView)
											.setBackgroundDrawable(new BitmapDrawable(
													bitmap));
								}
							}
						});
			}
			// A null name, an empty name or that literal placeholder name is shown as the
			// anonymous string.
			if (data.getUsername() == null || data.getUsername().length() == 0
					|| "null网友".equals(data.getUsername())) {
				holder.userName.setText(getString(R.string.anonymity_netFriend));
			} else {
				holder.userName.setText(data.getUsername());
			}
			holder.time.setText(CommonUtils.getTimeDiff(data.getAddtime()));
			holder.content.setText(data.getContent());
			// The reply list is read without a null check, so every Comment must carry a list,
			// possibly empty.
			final List<Comment> expandDataList = data.getCommentList();
			final TextView contentView = holder.content;
			// Tapping the row anchors the dialog to this row's content text and binds it to this
			// comment.
			holder.commentLayout.setOnClickListener(new OnSingleClickListener(
					500) {
				@Override
				public void doOnClick(View v) {
					// 记录点击时屏幕位置
					int[] location = new int[2];
					contentView.getLocationOnScreen(location);
					setOperDialog(location, data, contentView.getLayoutParams().height);
				}

			});

			// 扩展评论显示
			holder.expandCommentLayout.removeAllViews();
			// parentLayout starts as the row's container (emptied above) and, after each reply,
			// moves into that reply's child container. Replies therefore nest inside one another:
			// reply 1 sits inside reply 0, reply 2 inside reply 1, and so on.
			FrameLayout parentLayout = holder.expandCommentLayout;
			if (expandDataList.size() > 0) {

				for (int i = 0; i < expandDataList.size(); i++) {
					final Comment comment = expandDataList.get(i);
					// Inflating without attaching gives the view FrameLayout layout params; it is
					// added explicitly on the next line.
					View expandCommentView = getLayoutInflater().inflate(
							R.layout.expand_comment_layout, parentLayout, false);
					parentLayout.addView(expandCommentView);

					ImageView euserPortrait = (ImageView) expandCommentView
							.findViewById(R.id.comment_user_portrait);
					TextView euserName = (TextView) expandCommentView
							.findViewById(R.id.comment_user_name);
					TextView etime = (TextView) expandCommentView
							.findViewById(R.id.comment_time);
					final TextView econtent = (TextView) expandCommentView
							.findViewById(R.id.comment_content);

					euserPortrait
							.setBackgroundResource(R.drawable.head_image_bg);
					if (comment.getUserportrait() != null
							&& comment.getUserportrait().length() > 0) {
						mImageLoader.loadImage(comment.getUserportrait(),
								euserPortrait, new ImageLoader.OnLoadListener() {

									@Override
									public void onLoad(Bitmap bitmap,
											View targetView, String imageName) {
										if (bitmap != null) {
											((ImageView) targetView)
													.setBackgroundDrawable(new BitmapDrawable(
															bitmap));
										}
									}
								});
					}
					if (comment.getUsername() == null
							|| comment.getUsername().length() == 0
							|| "null网友".equals(comment.getUsername())) {
						euserName
								.setText(getString(R.string.anonymity_netFriend));
					} else {
						euserName.setText(comment.getUsername());
					}
					etime.setText(CommonUtils.getTimeDiff(comment.getAddtime()));
					econtent.setText(comment.getContent());

					// Each nested reply has its own tap target, so the dialog replies to or copies
					// that reply rather than the row's comment.
					expandCommentView
							.setOnClickListener(new OnSingleClickListener(500) {
								@Override
								public void doOnClick(View v) {
									// 记录点击时屏幕位置
									int[] location = new int[2];
									econtent.getLocationOnScreen(location);
									setOperDialog(location, comment, econtent.getLayoutParams().height);
								}
							});
					// 布局修改
					if (i > 0 && i < 5) {
						expandCommentView.setPadding(
								DensityUtils.dp2px(CommentActivity.this, 2.0F),
								DensityUtils.dp2px(CommentActivity.this, 2.0F),
								DensityUtils.dp2px(CommentActivity.this, 2.0F),
								0);
					}
					// The next reply will be inserted into this reply's child container, which
					// deepens the nesting by one level.
					parentLayout = (FrameLayout) expandCommentView
							.findViewById(R.id.child_expand_comment_layout);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout commentLayout;
			FrameLayout descLayout;
			TextView greatCommentDesc;
			TextView commentDesc;
			ImageView userPortrait;
			TextView userName;
			TextView time;
			TextView content;
			FrameLayout expandCommentLayout;
		}
	}

	private class GetCommentListTask extends
			AsyncTask<Void, Void, GetNewsCommentResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading = true;
			// The footer spinner is shown only when paging; a first-page load uses the pull-down
			// header.
			if (mCommentId != 0) {
				mFooter.loading();
			}
		}

		@Override
		protected GetNewsCommentResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(CommentActivity.this,
					1);
			GetNewsCommentParam param = new GetNewsCommentParam();
			param.setAction("GetNewsComment");
			param.setNewsid(mNewsId);
			// Sends the cursor, where 0 asks for the first page and any other value asks for
			// comments after that id.
			param.setCommentid(mCommentId);
			GetNewsCommentResult result = accessor.execute(
					"http://news.example:82/api/NewsServlet", param,
					GetNewsCommentResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetNewsCommentResult result) {
			super.onPostExecute(result);
			mLoading = false;
			// This check runs before the cursor is overwritten below, so the indicator that
			// completes matches the kind of load that started.
			if (mCommentId == 0) {
				mListView.onRefreshHeaderComplete();
			} else {
				mListView.onRefreshFooterComplete();
			}
			if (result != null) {
				if (result.getCode() == 1) {
					// A first-page load replaces both lists rather than appending to them.
					if (mCommentId == 0) {
						mCommentList.clear();
						mGreatCommentList.clear();
					}
					if (result.getCommentList().size() > 0) {
						mCommentList.addAll(result.getCommentList());
						// 获取最后一个评论的ID
						mCommentId = mCommentList
								.get(mCommentList.size() - 1).getCommentid();
					}
					if (result.getGreatCommentList().size() > 0) {
						// Featured comments are appended on every successful page, not just the
						// first.
						mGreatCommentList.addAll(result.getGreatCommentList());
					}
					// A total of 0 means no further pages, so the footer is removed and scrolling
					// to the end stops requesting more.
					if (result.getTotal() == 0) {
						// 如果没有后续，删除尾部
						mListView.removeFooterView(mFooter);
					} else {
						// Guards against attaching the footer twice after successive pages.
						if (mListView.getFooterViewsCount() == 0) {
							// 如果没有尾部，则加上
							mListView.addFooterView(mFooter);
						}
						mFooter.reset();
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// A code other than 1 shows the server's message and leaves the lists as they
					// were.
					Toast.makeText(CommentActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means the request failed; the footer is removed, and the toast
				// reports either a server fault or lost connectivity.
				mListView.removeFooterView(mFooter);
				if (CommonUtils.checkNetworkState(CommentActivity.this)) {
					Toast.makeText(CommentActivity.this,
							R.string.prompt_failed_server_tryagain_later,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommentActivity.this, R.string.err_network,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class SubmitCommentTask extends
			AsyncTask<URL, Void, SubmitCommentResult> {

		@Override
		protected SubmitCommentResult doInBackground(URL... params) {
			JSONAccessor accessor = new JSONAccessor(CommentActivity.this,
					1);
			SubmitCommentParam commentParam = new SubmitCommentParam();
			commentParam.setAction("NewsComment");
			commentParam.setAddress(Settings.LOCAL_CITY);
			// The text is read at run time on the background thread and is sent untrimmed.
			commentParam.setContent(mInputEdit.getText().toString());
			commentParam.setNewsid(mNewsId);
			commentParam.setReplyid(mReplyCommentId);
			// Needs AppContents to hold a user object, since its id and session are read without a
			// check.
			commentParam.setUserid(AppContents.getUserInfo().getUserid());
			commentParam.setSiteid("1");
			commentParam.setSessionid(AppContents.getUserInfo().getSessionid());
			SubmitCommentResult result = accessor.execute(
					"http://news.example:82/api/NewsServlet", commentParam,
					SubmitCommentResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(SubmitCommentResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode() == 1) {
					// 提交评论成功
					mInputEdit.setText("");
					// Clearing the reply target after success makes the next post top-level again.
					mReplyCommentId = 0;
					if (mCommentState == 2) {
						Toast.makeText(CommentActivity.this,
								R.string.prompt_comment_succeeded,
								Toast.LENGTH_SHORT).show();

					} else if (mCommentState == 3) {
						Toast.makeText(
								CommentActivity.this,
								R.string.prompt_comment_succeeded_wait_for_examine,
								Toast.LENGTH_SHORT).show();
					}

					// Records a comment event carrying the news id and title for analytics.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("newsid", String.valueOf(mNewsId));
					map.put("title", mTitle);
					MobclickAgent.onEvent(CommentActivity.this, "comment", map);
					// 刷新评论列表
					mCommentId = 0;
					// Reloads from the first page so that the new comment appears in the list.
					new GetCommentListTask().execute();
				} else {
					// On failure the typed text and the reply target are kept, so the user can
					// retry.
					Toast.makeText(CommentActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (CommonUtils.checkNetworkState(CommentActivity.this)) {
					Toast.makeText(CommentActivity.this,
							R.string.prompt_failed_server_tryagain_later,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommentActivity.this,
							R.string.err_network, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/*******
	 * 手机返回键
	 */
	@Override
	public void onBackPressed() {
		// While a reply is in progress, the first back press cancels reply mode and drops focus
		// but keeps the typed text; otherwise the screen closes.
		if (mInputEdit.isFocused() && mReplyCommentId != 0) {
			mReplyCommentId = 0;
			mInputEdit.clearFocus();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
		// left stays 0 until a dialog has been placed, and after that the saved bounds are applied
		// again, because positions set by layout() do not survive a new layout pass.
		if (left != 0) {
			mOperDialog.layout(left, top, right, bottom);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Pairs with the analytics onResume call so that session time is tracked per screen.
        MobclickAgent.onPause(this);
	}
}
