/*
 * Runs the account screen, where the signed-in user can see and change their nickname, password
 * and portrait, bind or unbind Sina Weibo and QZone, log out, and browse an ad strip. onCreate
 * inflates the layout, findViews looks up the views and applies night or day colours, the Handler
 * is created, and then initView fills the views from AppContents user info, sets every listener
 * and starts AdInfoTask. Each server call is an AsyncTask that posts a parameter object through
 * JSONAccessor; its onPostExecute updates the views and saves the change into AppContents user
 * info. Portrait changes go from getDialog to the camera or album, then to cropImageUri, then to
 * UploadPhotoTask. The upload fills userPortraitId and hasChangedInfo, which the save button and
 * UpdateUserInfoTask(1) read later.
 */
package com.pribevan.zjnews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.net.data.ADList;
import com.pribevan.zjnews.net.data.AdInfoParam;
import com.pribevan.zjnews.net.data.AdInfoResult;
import com.pribevan.zjnews.net.data.BindQQParam;
import com.pribevan.zjnews.net.data.BindSinaParam;
import com.pribevan.zjnews.net.data.BindSinaResult;
import com.pribevan.zjnews.net.data.LoginResult;
import com.pribevan.zjnews.net.data.UnBindQQParam;
import com.pribevan.zjnews.net.data.UnBindSinaParam;
import com.pribevan.zjnews.net.data.UnBindSinaResult;
import com.pribevan.zjnews.net.data.UpdateUserInfoParam;
import com.pribevan.zjnews.net.data.UploadFileResult;
import com.pribevan.zjnews.task.UploadFileTask;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账号绑定页面
 */
@SuppressLint("HandlerLeak")
public class AccountbindActivity extends BaseActivity {
	private static final String APP_ID = "222222";
	private static final String SCOPE = "all";
	private Button mBackBtn,mSaveBtn;
	private EditText mUserNameText;
	private TextView mIntegrationText, mChangePassword, mLogoutText,mAccountBindBorder,
			mSinaText,mQQText,mBindSinaText,mBindQQText;
	private LinearLayout mLinearLayout,mChangeLayout,mLogoutLayout,
			mFrontLayout;
	private RelativeLayout mSinaLayout,mQQLayout,mBindLayout;
	private ImageView mHeadImage,mBorderSina,mBorderQQ,bindSina,bindQQ;
	private CacheImageLoader mImageLoader;
	/**
	 * Filled by AdInfoTask on its background thread, then read on the UI thread to build the ad
	 * views and, by index, when an ad is tapped.
	 */
	private List<ADList> mADList = new ArrayList<ADList>();
	/**
	 * mSinaId and mQQID hold the platform user ids that the bind tasks send. pwd holds the MD5
	 * hash of the new password, not the plain text.
	 */
	private String mSinaId,mQQID,pwd;
	private ProgressBar mProgressBar;
	/**
	 * Brings ShareSDK authorization callbacks to the main thread's looper: message 1 starts
	 * BindSinaTask and message 2 starts BindQQTask.
	 */
	private Handler mHandler;
	private Platform mSina,mTencentQQ;
    private Dialog pwdDialog,imageDialog;
	/**
	 * The camera writes its full-size photo to this file in Settings.TEMP_PATH. onActivityResult
	 * rebuilds the same path to find it.
	 */
	private static final String PHOTO_TEMP_FILE = "USERPROTRAIT_BIG.jpg"; // 临时保存跳转拍照的文件名
	/**
	 * The cropper writes its 100x100 output here, and this file is what gets shown and uploaded.
	 */
	private static final String PHOTO_UPLOAD_FILE = "USERPROTRAIT_SMALL.jpg";// 跳转拍照之后文件名
	/**
	 * ALBUM, CAMERA and CROP are request codes that onActivityResult uses to tell the three
	 * activity results apart.
	 */
	private final int ALBUM = 1;// 本地相册
	private final int CAMERA = 2;// 拍照
	private final int CROP = 3;// 裁剪


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_binding_layout);
		mImageLoader = new CacheImageLoader(this);
		findViews();
		// Created before initView, because the platform listeners set there post to this handler
		// once authorization completes.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
					case 1:
						// The empty URL array satisfies the varargs signature; BindSinaTask
						// ignores it and reads mSinaId instead.
						new BindSinaTask().execute(new URL[0]);
						break;

					case 2:
						new BindQQTask().execute();
						break;
				}

			}
		};
		initView();
	}

	private void findViews() {
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mSaveBtn = (Button) findViewById(R.id.save_user_btn);
		mUserNameText = (EditText) findViewById(R.id.username_text);
		mIntegrationText = (TextView) findViewById(R.id.integration_text);
		mChangePassword = (TextView) findViewById(R.id.change_password_text);
		mBindSinaText = (TextView) findViewById(R.id.bindsina_text);
		mBindQQText = (TextView) findViewById(R.id.bindqq_text);
		mLinearLayout = (LinearLayout) findViewById(R.id.fav_layout);
		mHeadImage = (ImageView) findViewById(R.id.head_image);
		mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		mQQLayout = (RelativeLayout) findViewById(R.id.qq_layout);
		mBindLayout = (RelativeLayout) findViewById(R.id.account_bind_layout);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		mAccountBindBorder = (TextView) findViewById(R.id.accountbind_broder);
		mSinaText = (TextView) findViewById(R.id.sina_text);
		mQQText = (TextView) findViewById(R.id.QQ_text);
		mBorderSina = (ImageView) findViewById(R.id.border_sina);
		mBorderQQ = (ImageView) findViewById(R.id.border_qq);
		mLogoutText = (TextView) findViewById(R.id.logout_text);
		mChangeLayout = (LinearLayout) findViewById(R.id.change_password_layout);
		mLogoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.upload_head_progress);
		bindSina = (ImageView) findViewById(R.id.bind_sina);
		bindQQ = (ImageView) findViewById(R.id.bind_qq);

		// Colours are chosen once, when the activity is created, so a change to
		// Settings.NIGHT_MODE only shows after the screen is opened again.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mBindLayout.setBackgroundColor(Color.parseColor("#2a2836"));
			mBorderSina.setBackgroundColor(Color.parseColor("#000000"));
			mBorderQQ.setBackgroundColor(Color.parseColor("#000000"));
			mBindSinaText.setTextColor(Color.parseColor("#ffffff"));
			mBindQQText.setTextColor(Color.parseColor("#ffffff"));
			mUserNameText.setTextColor(Color.parseColor("#ffffff"));
			mChangePassword.setTextColor(Color.parseColor("#ffffff"));
			mLogoutText.setTextColor(Color.parseColor("#ffffff"));
			mAccountBindBorder.setTextColor(Color.parseColor("#ffffff"));
			mSinaText.setTextColor(Color.parseColor("#ffffff"));
			mQQText.setTextColor(Color.parseColor("#ffffff"));
		} else {
			mBindLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
			mFrontLayout.setVisibility(View.GONE);
			mBindSinaText.setTextColor(Color.parseColor("#a72626"));
			mBindQQText.setTextColor(Color.parseColor("#a72626"));
			mUserNameText.setTextColor(Color.parseColor("#333333"));
			mBorderSina.setBackgroundColor(Color.parseColor("#aaaaaa"));
			mBorderQQ.setBackgroundColor(Color.parseColor("#aaaaaa"));
			mChangePassword.setTextColor(Color.parseColor("#333333"));
			mLogoutText.setTextColor(Color.parseColor("#333333"));
			mAccountBindBorder.setTextColor(Color.parseColor("#333333"));
			mSinaText.setTextColor(Color.parseColor("#333333"));
			mQQText.setTextColor(Color.parseColor("#333333"));
		}
	}




	public DatabaseHelper getHelper() {
		return mApplication.mHelper;
	}

	private void initView() {
		// The first check lets null through, since "".equals(null) is false; the second check then
		// rejects null. The loaded portrait is drawn with corners rounded by radius 5.
		if (!"".equals(AppContents.getUserInfo().getProtraitUrl()) && AppContents.getUserInfo().getProtraitUrl() != null) {
			mImageLoader.loadImage(AppContents.getUserInfo().getProtraitUrl(), mHeadImage, 100, 100,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView, String imageName) {
							ImageView imageView = (ImageView) targetView;
							imageView.setImageBitmap(BitmapUtils.roundCorner(bitmap, 5));
						}
					});
		}

		// A non-empty Tencent account counts as bound: the label shows the bound text and the
		// bindQQ icon is hidden. INVISIBLE is used rather than GONE, so the row layout keeps its
		// shape.
		if (!"".equals(AppContents.getUserInfo().getTencentaccount()) && AppContents.getUserInfo().getTencentaccount() !=null){
			mBindQQText.setText(R.string.binded_text);
			bindQQ.setVisibility(View.INVISIBLE);
		} else {
			mBindQQText.setText(R.string.binding_text);
			bindQQ.setVisibility(View.VISIBLE);
		}

		// The same bound or unbound display as above, driven by the stored Sina account.
		if (!"".equals(AppContents.getUserInfo().getSinaaccount()) && AppContents.getUserInfo().getSinaaccount() !=null){
			mBindSinaText.setText(R.string.binded_text);
			bindSina.setVisibility(View.INVISIBLE);
		} else {
			mBindSinaText.setText(R.string.binding_text);
			bindSina.setVisibility(View.VISIBLE);
		}

		if (AppContents.getUserInfo().getUsername() != null
				&& AppContents.getUserInfo().getUsername().length() > 0){
			mUserNameText.setText(AppContents.getUserInfo().getUsername());
			 // Puts the cursor after the prefilled name so typing appends to it.
			 mUserNameText.setSelection(mUserNameText.length());
		}

		// The SDK is initialised before getPlatform is asked for the two platform objects that the
		// tap handlers and listeners use.
		ShareSDK.initSDK(this);
		mSina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		mTencentQQ = ShareSDK.getPlatform(this, QZone.NAME);

		mSaveBtn.setOnClickListener(new OnSingleClickListener(500) {
			@Override
			public void doOnClick(View v) {
				// Nicknames must be 2 to 10 characters long. For example, "a" (1) and
				// "abcdefghijk" (11) are both rejected, while "ab" passes.
				if (mUserNameText.getText().toString().length() < 2 || mUserNameText.getText().toString().length() > 10) {
					Toast.makeText(AccountbindActivity.this, getString(R.string.login_error_nick_length), Toast.LENGTH_SHORT).show();
				} else if (!hasChangedInfo && mUserNameText.getText().toString().equals(AppContents.getUserInfo().getUsername())) {
					Toast.makeText(AccountbindActivity.this, getString(R.string.userinfo_no_change), Toast.LENGTH_SHORT).show();
				} else if(mProgressBar.getVisibility()== View.GONE) {
					new UpdateUserInfoTask(1).execute();
				}else{
					Toast.makeText(AccountbindActivity.this, getString(R.string.prompt_uploading_head_portrait), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBackBtn.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				AccountbindActivity.this.finish();
			}
		});

		mChangeLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				getPwdDialog();
			}
		});

		/*绑定腾讯新浪  */
		mSinaLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				// A tap toggles the binding. When already bound it unbinds. Otherwise it reuses a
				// valid cached authorization that has a user id, or else calls authorize, whose
				// onComplete posts message 1.
				if (!"".equals(AppContents.getUserInfo().getSinaaccount()) && AppContents.getUserInfo().getSinaaccount() !=null){
					new UnBindSinaTask().execute();

				}else{
					if (mSina.isValid()){
						mSinaId = mSina.getDb().getUserId();
						if (mSinaId == null || "".equals(mSinaId))
							mSina.authorize();
						else {
							new BindSinaTask().execute(new URL[0]);
						}
					}else {
						mSina.authorize();
					}
				}
			}
		});

		mLogoutLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				// Logout clears the stored user info and closes the screen, but only when the user
				// id is not the empty string.
				if (!"".equals(AppContents.getUserInfo().getUserid())) {
					AppContents.getUserInfo().clearUserInfo();
					AccountbindActivity.this.finish();
				}
			}
		});

		mSina.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform platform, int action,
								   HashMap<String, Object> res) {
				// The id is read from the platform's own store before posting, so BindSinaTask
				// sends the account that was just authorized.
				mSinaId = platform.getDb().getUserId();
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}

		});

		mTencentQQ.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform platform, int action,
								   HashMap<String, Object> res) {
				// Same as the Sina listener: the id is stored in mQQID, then message 2 starts
				// BindQQTask.
				mQQID = platform.getDb().getUserId();
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}

		});

		mQQLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (!"".equals(AppContents.getUserInfo().getTencentaccount()) && AppContents.getUserInfo().getTencentaccount() !=null){
					new UnBindQQTask().execute();
				}else{
					// Same toggle as the Sina row, using the QZone platform and the stored Tencent
					// account.
					if (mTencentQQ.isValid()){
						mQQID = mTencentQQ.getDb().getUserId();
						if (mQQID == null || "".equals(mQQID))
							mTencentQQ.authorize();
						else {
							new BindQQTask().execute();
						}
					}else {
						mTencentQQ.authorize();
					}

				}

			}
		});

		mHeadImage.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				getDialog();
			}
		});

		// Ads are fetched each time the screen is created, and their views are appended to
		// mLinearLayout.
		new AdInfoTask().execute(new URL[0]);

	}

	private class AdInfoTask extends AsyncTask<URL, Void, AdInfoResult> {
		@Override
		protected AdInfoResult doInBackground(URL... urls) {
			JSONAccessor accessor = new JSONAccessor(AccountbindActivity.this, 2);
			AdInfoParam adInfoParam = new AdInfoParam();
			adInfoParam.setAction("GetAdInfo");
			adInfoParam.setType("2");
			adInfoParam.setSiteid("1");
			AdInfoResult adInfoResult = accessor.execute("http://api.news.example:82/app/ADServlet",
					adInfoParam, AdInfoResult.class);
			if (adInfoResult != null) {
				// Assigned on the worker thread; onPostExecute reads the list only after this
				// method returns.
				mADList = adInfoResult.getADList();
			}
			return adInfoResult;
		}

		@Override
		protected void onPostExecute(AdInfoResult result) {
			if (result != null) {
				// Code 1 builds one view per ad, any other code shows the server's message, and a
				// null result (no response) shows nothing.
				if (result.getCode() == 1) {
					for (int i = 0; i < mADList.size(); i++) {
						// Inflating with the parent but attachToRoot false gives the view
						// LinearLayout.LayoutParams, which the leftMargin cast below relies on.
						// Each ad then gets a 10dp left margin.
						View view = LayoutInflater.from(AccountbindActivity.this).inflate(
										R.layout.adinfoimage, mLinearLayout, false);
						ImageView image = (ImageView) view
								.findViewById(R.id.fav1_image);
						TextView text = (TextView) view
								.findViewById(R.id.fav1_text);
						mImageLoader.loadImage(mADList.get(i).getPicUrl(), image, 100, 100,
								new ImageLoader.OnLoadListener() {
									@Override
									public void onLoad(Bitmap bitmap, View targetView, String imageName) {
										ImageView imageView = (ImageView) targetView;
										// The ad picture is set as the view's background rather
										// than its image source.
										imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								});
						text.setText(mADList.get(i).getTitle());
						((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin = DensityUtils
								.dp2px(AccountbindActivity.this, 10.0F);
						// A final copy of the loop index, so each click listener opens its own
						// ad's info and title.
						final int index = i;
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AccountbindActivity.this, ADViewActivity.class);
								intent.putExtra("INTENT_AD_INFO",
										mADList.get(index).getInfo());
								intent.putExtra("INTENT_AD_TITLE",
										mADList.get(index).getTitle());
								startActivity(intent);
							}
						});
						mLinearLayout.addView(view);
					}
				} else {
					Toast.makeText(AccountbindActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class BindSinaTask extends AsyncTask<URL, Void, BindSinaResult> {
		@Override
		protected BindSinaResult doInBackground(URL... urls) {
			JSONAccessor accessor = new JSONAccessor(AccountbindActivity.this, 1);
			BindSinaParam bindSinaParam = new BindSinaParam();
			bindSinaParam.setAction("BindSina");
			// The bind request carries the user id and session id from AppContents together with
			// the newly authorized Sina id.
			bindSinaParam.setUserid(AppContents.getUserInfo().getUserid());
			bindSinaParam.setSinaaccount(mSinaId);
			bindSinaParam.setSessionid(AppContents.getUserInfo().getSessionid());
			return accessor.execute(
					"http://api.news.example:82/app/UserServlet", bindSinaParam, BindSinaResult.class);
		}

		@Override
		protected void onPostExecute(BindSinaResult result) {
			if (result != null) {
				if (result.getCode() == 1) {
					mBindSinaText.setText(AccountbindActivity.this
							.getString(R.string.binded_text));
					Toast.makeText(AccountbindActivity.this,
							getString(R.string.prompt_binding_Sina_microblog_succeeded),
							Toast.LENGTH_SHORT).show();
					bindSina.setVisibility(View.INVISIBLE);
					// Saving the id locally makes initView and the Sina row's tap handler treat
					// the account as bound, so the next tap unbinds.
					AppContents.getUserInfo().saveSinaAccount(mSinaId);
				} else {
					Toast.makeText(AccountbindActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AccountbindActivity.this, getString(R.string.prompt_binding_Sina_microblog_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirrors BindSinaTask for QZone and reads the reply into the same BindSinaResult type.
	 */
	private class BindQQTask extends AsyncTask<Void, Void, BindSinaResult> {
		@Override
		protected BindSinaResult doInBackground(Void... urls) {
			JSONAccessor accessor = new JSONAccessor(AccountbindActivity.this, 1);
			BindQQParam bindQQParam = new BindQQParam();
			bindQQParam.setAction("BindTencent");
			bindQQParam.setUserid(AppContents.getUserInfo().getUserid());
			bindQQParam.setTencentaccount(mQQID);
			bindQQParam.setSessionid(AppContents.getUserInfo().getSessionid());
			return accessor.execute(
					"http://api.news.example:82/app/UserServlet", bindQQParam, BindSinaResult.class);
		}

		@Override
		protected void onPostExecute(BindSinaResult result) {
			if (result != null) {
				if (result.getCode() == 1) {
					mBindQQText.setText(AccountbindActivity.this
							.getString(R.string.binded_text));
					Toast.makeText(AccountbindActivity.this,
							getString(R.string.prompt_binding_Tencent_QQ_succeeded),
							Toast.LENGTH_SHORT).show();
					bindQQ.setVisibility(View.INVISIBLE);
					// Saving the QQ id makes the QQ row show bound, so the next tap runs
					// UnBindQQTask.
					AppContents.getUserInfo().saveQQAccount(mQQID);
				} else {
					Toast.makeText(AccountbindActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(AccountbindActivity.this, getString(R.string.prompt_binding_Tencent_QQ_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class UnBindSinaTask extends AsyncTask<Void, Void, UnBindSinaResult> {
		@Override
		protected UnBindSinaResult doInBackground(Void... urls) {
			JSONAccessor accessor = new JSONAccessor(AccountbindActivity.this, 1);
			UnBindSinaParam unBindSinaParam = new UnBindSinaParam();
			unBindSinaParam.setUserid(AppContents.getUserInfo().getUserid());
			// Unbinding sends the account stored in user info, not mSinaId, so it works even if no
			// authorization happened in this session.
			unBindSinaParam.setSinaaccount(AppContents.getUserInfo().getSinaaccount());
			unBindSinaParam.setSessionid(AppContents.getUserInfo().getSessionid());
			return accessor.execute(
					"http://api.news.example:82/app/UserServlet", unBindSinaParam,
					UnBindSinaResult.class);
		}

		@Override
		protected void onPostExecute(UnBindSinaResult result) {
			if (result != null) {
				if (result.getCode() == 1) {
					mBindSinaText.setText(AccountbindActivity.this
							.getString(R.string.binding_text));
					Toast.makeText(AccountbindActivity.this, getString(R.string.prompt_unbinding_Sina_microblog_succeeded),
							Toast.LENGTH_SHORT).show();
					bindSina.setVisibility(View.VISIBLE);
					// Clearing the stored account turns the Sina row back to bind mode for the
					// next tap.
					AppContents.getUserInfo().clearSinaAccount();
				} else {
					Toast.makeText(AccountbindActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(AccountbindActivity.this, getString(R.string.prompt_unbinding_Sina_microblog_failed),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private class UnBindQQTask extends AsyncTask<Void, Void, UnBindSinaResult> {
		@Override
		protected UnBindSinaResult doInBackground(Void... urls) {
			JSONAccessor accessor = new JSONAccessor(AccountbindActivity.this, 1);
			UnBindQQParam unBindQQParam = new UnBindQQParam();
			unBindQQParam.setUserid(AppContents.getUserInfo().getUserid());
			unBindQQParam.setTencentaccount(AppContents.getUserInfo()
					.getTencentaccount());
			unBindQQParam.setSessionid(AppContents.getUserInfo().getSessionid());
			return accessor.execute(
					"http://api.news.example:82/app/UserServlet", unBindQQParam,
					UnBindSinaResult.class);
		}

		@Override
		protected void onPostExecute(UnBindSinaResult result) {
			if (result != null) {
				if (result.getCode() == 1) {
					mBindQQText.setText(AccountbindActivity.this
							.getString(R.string.binding_text));
					Toast.makeText(AccountbindActivity.this,
							getString(R.string.prompt_unbinding_Tencent_QQ_succeeded), Toast.LENGTH_SHORT).show();
					bindQQ.setVisibility(View.VISIBLE);
					// Clearing the stored Tencent account turns the QQ row back to bind mode.
					AppContents.getUserInfo().clearQQAccount();
				} else {
					Toast.makeText(AccountbindActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(AccountbindActivity.this, getString(R.string.prompt_unbinding_Tencent_QQ_failed),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private class UpdateUserInfoTask extends
			AsyncTask<String, Void, LoginResult> {
		/**
		 * Selects which fields the request sends and which success message is shown.
		 */
		private int type;// 1 更改用户名 2更改密码

		public UpdateUserInfoTask(int type) {
			this.type = type;
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			JSONAccessor accessor = new JSONAccessor(AccountbindActivity.this, 1);
			UpdateUserInfoParam infoParam = new UpdateUserInfoParam();
			infoParam.setAction("UpdateUserInfo");
			// Type 1 sends the nickname plus a portrait: the uploaded file id when it is nonzero,
			// otherwise the stored portrait value. Type 2 sends only params[0], the password hash
			// passed in by getPwdDialog.
			if (type == 1) {
				infoParam.setUsername(mUserNameText.getText()
						.toString());
				if (userPortraitId != 0)
					infoParam.setPortrait(String.valueOf(userPortraitId));
				else
					infoParam.setPortrait(AppContents.getUserInfo().getPortrait());
			} else
				infoParam.setPassword(params[0]);
			infoParam.setUserid(AppContents.getUserInfo().getUserid());
			infoParam.setSessionid(AppContents.getUserInfo().getSessionid());
			return accessor.execute("http://api.news.example:82/app/UserServlet",
					infoParam, LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			if (result != null) {
				if (result.getCode() == 1) {
					// On success the user info returned by the server replaces the local copy, so
					// the new name or portrait persists.
					AppContents.getUserInfo().saveUserInfo(result.getUserInfo());
					if (type == 1) {
						Toast.makeText(
								AccountbindActivity.this,
								AccountbindActivity.this
										.getString(R.string.prompt_submit_modification_succeeded),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								AccountbindActivity.this,
								AccountbindActivity.this
										.getString(R.string.prompt_modify_password_succeeded),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AccountbindActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means no parsed reply came back, so a generic network error is
				// shown.
				Toast.makeText(AccountbindActivity.this,
						R.string.err_network, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	/**
	 * Builds the change-password dialog from the day or night layout. Window attributes are
	 * adjusted after show, placing the dialog at the top, full width, 45dp down.
	 */
	private void getPwdDialog() {
		View view;
		if (Settings.NIGHT_MODE)
			view = LayoutInflater.from(this).inflate(R.layout.change_password_dialog_night, null);
		else
			view = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null);
		 pwdDialog = new Dialog(this, R.style.dialog);
		pwdDialog.setContentView(view);
		pwdDialog.show();
		Window window = pwdDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.TOP;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.y = DensityUtils.dp2px(this, 45.0F);
		window.setAttributes(wl);
		final Button cancel = (Button) view.findViewById(R.id.cancel_button);
		final Button confirm = (Button) view.findViewById(R.id.change_button);
		final EditText passwordText = (EditText) view
				.findViewById(R.id.change_password);
		final EditText passwordConfirmText = (EditText) view
				.findViewById(R.id.change_password_confirm);
		cancel.setOnClickListener(new OnSingleClickListener(500) {
			
			@Override
			public void doOnClick(View v) {
				pwdDialog.dismiss();
			}
		});

		confirm.setOnClickListener(new OnSingleClickListener(500) {
			
			@Override
			public void doOnClick(View v) {
				String pwd1 = passwordText.getText().toString().trim();
				String pwd2 = passwordConfirmText.getText().toString().trim();
				// Lengths are checked after trimming and must be 6 to 20 characters. For example,
				// " abc12 " trims to 5 characters and is rejected. The confirmation must then
				// match exactly.
				if (pwd1.length() < 6 || pwd1.length() > 20)
					Toast.makeText(AccountbindActivity.this,
							getString(R.string.login_error_password_length),
							Toast.LENGTH_SHORT).show();
				else if (!pwd2.equals(pwd1))
					Toast.makeText(AccountbindActivity.this,
							getString(R.string.err_password_confirm),
							Toast.LENGTH_SHORT).show();
				else {
					// Only the MD5 hash from CommonUtils is handed to the task; the dialog closes
					// without waiting for the server's reply.
					pwd = CommonUtils.MD5(pwd1);
					new UpdateUserInfoTask(2).execute(pwd);
					pwdDialog.dismiss();
				}
			}
		});
	}

	/** 获取对话框 */
	protected void getDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.pic_select_dialog, null);
		imageDialog = new Dialog(this, R.style.dialog);
		imageDialog.setContentView(view);
		imageDialog.setCanceledOnTouchOutside(true);
		Window window = imageDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		imageDialog.show();

		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button takePhoto = (Button) view.findViewById(R.id.take_photo);
		Button pickAlbum = (Button) view.findViewById(R.id.pick_album);

		takePhoto.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				imageDialog.dismiss();
				File tempFile = new File(Settings.TEMP_PATH, PHOTO_TEMP_FILE);
				// 启动拍照意图
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write to PHOTO_TEMP_FILE, so onActivityResult
				// reads the photo from that path rather than from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, CAMERA);
			}
		});

		pickAlbum.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				imageDialog.dismiss();
				// 从选择本地相册
				Intent intent = new Intent(Intent.ACTION_PICK);
				// The picked image's URI comes back in data.getData() under the ALBUM request
				// code.
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, ALBUM);
			}
		});

		cancel.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				imageDialog.dismiss();
			}
		});


	}

	/**
	 * Asks the system cropper for a square (1:1) JPEG of outputX by outputY pixels written to
	 * outputUri. With return-data false, no bitmap is carried back in the result intent, and the
	 * caller reads the file instead.
	 */
	private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and album results both go to the cropper with the same output file, and only the
		// CROP result triggers an upload. A result that is not RESULT_OK is ignored.
		if (CAMERA == requestCode && Activity.RESULT_OK == resultCode) {
			// 得到相机拍摄的图片
			File tempFile = new File(Settings.TEMP_PATH, PHOTO_TEMP_FILE);
			// 裁剪图片
			cropImageUri(Uri.fromFile(tempFile),
					Uri.fromFile(new File(Settings.TEMP_PATH, PHOTO_UPLOAD_FILE)), 100, 100);
		} else if (ALBUM == requestCode && Activity.RESULT_OK == resultCode) {
			Uri uri = data.getData();
			cropImageUri(uri,
					Uri.fromFile(new File(Settings.TEMP_PATH, PHOTO_UPLOAD_FILE)), 100, 100);
		} else if (CROP == requestCode && Activity.RESULT_OK == resultCode) {
			File tempFile = new File(Settings.TEMP_PATH, PHOTO_UPLOAD_FILE);
			// The image is shown and uploaded only if the cropper actually wrote the output file.
			if (tempFile.exists()) {
				// 把裁剪后的图片显示到界面上来
				mHeadImage.setImageBitmap(BitmapUtils.getBitmapFromFile(tempFile, 100, 100));
				// Showing the progress bar here is what blocks the save button until
				// UploadPhotoTask hides it again.
				if (mProgressBar.getVisibility() == View.GONE)
					mProgressBar.setVisibility(View.VISIBLE);
				// Set before the upload finishes, so saving with the same nickname counts as a
				// change once the upload is done.
				hasChangedInfo = true;
				// 开始上传，并获得返回的id
				new UploadPhotoTask(this).execute(tempFile.getPath());
			}
		}
	}

	private class UploadPhotoTask extends UploadFileTask {
		public UploadPhotoTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(UploadFileResult result) {
			super.onPostExecute(result);
			// Code 1 keeps the returned file id for the next save; any other outcome shows a
			// failure toast and leaves userPortraitId as it was.
			if (result != null && result.getCode() == 1)
				userPortraitId = result.getFileid();
			else
				Toast.makeText(AccountbindActivity.this,
						R.string.prompt_uploading_head_portrait_failed, Toast.LENGTH_SHORT).show();
			// Hidden on success and failure alike, which lets the save button submit again.
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * True once a cropped portrait has been picked; the save button checks it to allow a save with
	 * an unchanged nickname.
	 */
	private boolean hasChangedInfo = false;
	/**
	 * 0 means no portrait was uploaded on this screen, so UpdateUserInfoTask sends the stored
	 * portrait instead.
	 */
	private long userPortraitId = 0;
}
