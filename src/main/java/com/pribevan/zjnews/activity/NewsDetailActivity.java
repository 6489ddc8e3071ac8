/*
 * Shows one news article in a WebView by building an HTML page from the article data, then
 * swapping placeholder images for downloaded ones and filling in the latest comments. onCreate
 * shows a full-screen loading dialog and initView starts GetNewsDetailStaticTask. Its
 * onPostExecute either renders the fetched detail with initNewsContent and starts
 * GetNewsDetailTask for comments, or falls back to the cached detail in the local DAO. The page
 * talks back through custom link prefixes (loadimage, showimage, shownews, relationnews,
 * showcomment), which MyWebClient intercepts. downloadUrls and start are shared state: the 1-based
 * position of an entry in downloadUrls is the number used in the page's image and link element
 * ids. onPageFinished records the read, starts every image download and dismisses the dialog.
 */
package com.pribevan.zjnews.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.db.dao.NewsCollectionDao;
import com.pribevan.zjnews.db.dao.NewsDetailDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.net.data.CancelCollectParam;
import com.pribevan.zjnews.net.data.CancelCollectResult;
import com.pribevan.zjnews.net.data.GoodParam;
import com.pribevan.zjnews.net.data.GoodResult;
import com.pribevan.zjnews.net.data.NewsDetail;
import com.pribevan.zjnews.net.data.NewsDetailsParams;
import com.pribevan.zjnews.net.data.NewsDetailsResult;
import com.pribevan.zjnews.net.data.OtherNewsDetailResult;
import com.pribevan.zjnews.net.data.SubmitCollectionParam;
import com.pribevan.zjnews.net.data.SubmitCollectionResult;
import com.pribevan.zjnews.onekeyshare.OnekeyShare;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class NewsDetailActivity extends BaseActivity{
	private ImageButton mNewsShare;	//分享
	private ImageButton mNewsGood;	//点赞
	private ImageButton mNewsCollection;//收藏
	private ImageButton mNewsBack;		//返回
	private TextView mCommentNum;	//评论数
	private WebView newsWebView;
	private LinearLayout front ;		//黑暗时线性布局
	private long mNewsId;
	private Dialog mDialog;
	
	/**
	 * Article images come first, stored as "src" or "src,alt", and comment avatars are appended
	 * after them. Entry i-1 belongs to the page elements image{i} and link{i}.
	 */
	private List<String> downloadUrls = new ArrayList<String>();
	private RelativeLayout commentLayout;
	/**
	 * Only ever appended to; initNewsContent writes the whole page into it and then hands it to
	 * the WebView.
	 */
	private StringBuilder newsHtml = new StringBuilder();
	
	/**
	 * Assigned on the background thread in GetNewsDetailStaticTask, or replaced by an empty result
	 * in the offline fallback. Click handlers check both it and its detail before use.
	 */
	private NewsDetailsResult mNewsDetailsResult;
	
	private NewsCollectionDao mCollectionDao;//收藏DAO
	private NewsDetailDao mNewsDetailDao;
	private NewsReadRecordDao mNewsReadRecordDao;	//记录DAO
	
	private MyBroadcastReciver myBroadcastReciver;
	private final String defaultNewsPic ="file:///android_asset/default_news_detail.png";
	private final String defaultHeaderPic = "file:///android_asset/user_head_default.png";
	private final String playPic =  "file:///android_asset/play_button.png";
	private final String commentBtn = "file:///android_asset/comment.png";
	
	/**
	 * 1-based position in downloadUrls of the first comment avatar, or -1 until one is added. It
	 * separates article images from avatars, both for loading avatars and for building the picture
	 * gallery.
	 */
	private int start = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		
		// The dialog covers the screen until the page finishes loading or loading fails.
		// Cancelling it with back finishes the activity, so leaving during the load closes this
		// screen.
		mDialog = new Dialog(this,R.style.dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.news_loading_dialog_layout, null);
		mDialog.setContentView(dialogView);
		if(Settings.NIGHT_MODE){
			dialogView.setBackgroundColor(Color.BLACK);
		}else{
			dialogView.setBackgroundColor(Color.WHITE);
		}
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mDialog.show();
//		设置dialog大小为屏幕大小
		Window mWindow = mDialog.getWindow();
		WindowManager.LayoutParams wl = mWindow.getAttributes();
		wl.width = Settings.DISPLAY_WIDTH;
		wl.height = Settings.DISPLAY_HEIGHT;
		mWindow.setAttributes(wl);
		
		findViews();
		// DAO creation failures are only logged, which leaves the field null for later calls.
		try {
			mCollectionDao = new NewsCollectionDao(mApplication.mHelper);
			mNewsDetailDao = new NewsDetailDao(mApplication.mHelper);
			mNewsReadRecordDao = new NewsReadRecordDao(mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with ShareSDK.initSDK, which the share button calls on every tap.
		ShareSDK.stopSDK(this);
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(myBroadcastReciver);//注销广播接收器
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void findViews(){
		mNewsBack = (ImageButton) findViewById(R.id.news_back);
		mNewsCollection = (ImageButton) findViewById(R.id.news_collection);
		mNewsGood = (ImageButton) findViewById(R.id.news_good);
		mNewsShare = (ImageButton) findViewById(R.id.news_share);
		mCommentNum = (TextView) findViewById(R.id.review_num);
		commentLayout = (RelativeLayout) findViewById(R.id.review_num_layout);
		newsWebView = (WebView) findViewById(R.id.news_webview);
		// Needed because the generated page runs an embedded jQuery ready script, and because
		// images are swapped in through javascript: URLs.
		newsWebView.getSettings().setJavaScriptEnabled(true);
		newsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		front = (LinearLayout)findViewById(R.id.front_layout);
		// The front overlay is only visible in night mode, and the WebView background matches the
		// chosen mode.
		if(Settings.NIGHT_MODE){
			newsWebView.setBackgroundColor(Color.parseColor("#8E8E8E"));
			front.setVisibility(View.VISIBLE);
		}else{
			newsWebView.setBackgroundColor(Color.parseColor("#ffffff"));
			front.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载图片
	 * @param index 图片索引
	 * @param force 是否重新下载
	 * */
	private void loadImage(final int index, boolean force) {
		// index is 1-based, so 0, negative values and anything above downloadUrls.size() return
		// without work. This bound is what lets the loop in addLatelyComment start at -1
		// harmlessly.
		if((index-1) < 0 || ((index-1) >= downloadUrls.size())) return ; 
		
		// Part [0] is the image address. An optional part [1] is the alt value kept in
		// initNewsContent, either a number or an http address.
		final String[] urlSplit = downloadUrls.get(index -1).split(",");
		// force=true is passed when the user taps a placeholder, so the image is downloaded again
		// instead of read from cache.
		ImageLoader mWebViewImageLoader = new ImageLoader(this,
				Settings.PIC_PATH, Settings.TEMP_PATH , force);
		// A throwaway ImageView is the target; the bitmap itself is unused and only the saved file
		// name matters.
		mWebViewImageLoader.loadImage(urlSplit[0], new ImageView(this),
				new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView, String imageName) {
						if (bitmap != null) {
							String changeJS ;
							// A plain image gets link href showimage{index}, which opens the
							// gallery. An image with alt gets shownews{alt}, e.g. entry 3 =
							// "a.jpg,123" gives link3 href 'shownews123'. Comment avatars have an
							// image id but no link element, so for them only the src assignment,
							// which runs first, takes effect.
							if(urlSplit.length == 1){
								changeJS = String.format("javascript:document.getElementById(\"image%d\").src = '%s';document.getElementById('link%d').href='showimage%d'",
										index,"file://" + Settings.PIC_PATH + File.separator
												+ imageName, index ,index);
							}else{
								changeJS = String.format("javascript:document.getElementById(\"image%d\").src = '%s';document.getElementById('link%d').href='shownews%s'",
										index,"file://" + Settings.PIC_PATH + File.separator
												+ imageName, index ,urlSplit[1]);
							}
							newsWebView.loadUrl(changeJS);
						}
					}
				});
	}
	
	private void initView(){
		// A missing extra gives id 0, which is still used in the static JSON request.
		mNewsId = getIntent().getLongExtra("INTENT_NEWS_ID", 0L);
		
		//注册广播接收器
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action while the screen is alive is counted as a share of this
		// article.
		intentFilter.addAction("com.PribeVan.action.share");
		registerReceiver(myBroadcastReciver, intentFilter);
		
		// The task's onPostExecute runs on the main thread after these listeners are attached, and
		// it sets the collect button tag they read.
		new GetNewsDetailStaticTask().execute();
		
		mNewsCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏或取消收藏动作,并记录当前动作
				
				if(mNewsDetailsResult != null && mNewsDetailsResult.getNewsDetail() != null){
					NewsCollectionData newsCollectionData = new NewsCollectionData();
					newsCollectionData.setNewsid(String.valueOf(mNewsDetailsResult.getNewsDetail().getNewsid()));
					newsCollectionData.setUserid(AppContents.getUserInfo().getUserid());
					// "-1" marks a collection that exists only locally; the cancel branch uses it
					// to decide whether to notify the server.
					newsCollectionData.setCollectid("-1");
					newsCollectionData.setCollecttime(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
					newsCollectionData.setNewspicUrl(mNewsDetailsResult.getNewsDetail().getNewspic());
					newsCollectionData.setNewstitle(mNewsDetailsResult.getNewsDetail().getTitle());
					newsCollectionData.setNewstype(mNewsDetailsResult.getNewsDetail().getType());
					
					// Tags are stored as Integer 0/1, so toString() is needed to compare with "0".
					// The tag is set by GetNewsDetailStaticTask once the detail is known.
					if("0".equals(v.getTag().toString())){
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("newsid", String.valueOf(mNewsId));
						map.put("title", newsCollectionData.getNewstitle());
						MobclickAgent.onEvent(NewsDetailActivity.this,"collect",map);
						
						try {
							mCollectionDao.createOrUpdate(newsCollectionData);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// A user whose id is "-100" skips the server request, so only the local
						// record is written.
						if(!"-100".equals(AppContents.getUserInfo().getUserid())){
							//提交收藏
							new SubmitCollectionTask().execute();
						}
						Toast.makeText(NewsDetailActivity.this, R.string.prompt_collecting_succeeded, Toast.LENGTH_SHORT).show();
						v.setTag(1);
						((ImageButton)v).setImageResource(R.drawable.icon_collected_white);
						
					}else{
						try {
							// Only the first matching record is used. Its collectid decides
							// whether a server cancel is sent.
							List<NewsCollectionData> newsCollectionDataList = mCollectionDao.findCollectionByUseridAndNewsid(AppContents.getUserInfo().getUserid(), String.valueOf(mNewsId));
							
							//未同步到服务器的收藏不向服务器取消收藏
							if(!"-1".equals(newsCollectionDataList.get(0).getCollectid())){
								//向服务器发送取消收藏
								new CancelCollection().execute(newsCollectionDataList.get(0).getCollectid());
							}
							// The local record is deleted whatever the server outcome, and the
							// success toast follows unconditionally.
							mCollectionDao.deleteCollectionByUseridAndNewsid(AppContents.getUserInfo().getUserid(), newsCollectionData.getNewsid());
						} catch (SQLException e) {
							e.printStackTrace();
						}
						Toast.makeText(NewsDetailActivity.this, R.string.prompt_cancel_collect_succeeded, Toast.LENGTH_SHORT).show();
						v.setTag(0);
						((ImageButton)v).setImageResource(R.drawable.collect_white_icon);
					}
				}
			}
		});
		
		mNewsGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 向服务器提交点赞
				if("0".equals(v.getTag())){
					new SubmitGoodTask().execute();
				}else{
					Toast.makeText(NewsDetailActivity.this, R.string.prompt_news_praised, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mNewsShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				ShareSDK.initSDK(NewsDetailActivity.this);
				OnekeyShare share = new OnekeyShare(NewsDetailActivity.this);
				share.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
				if(mNewsDetailsResult!=null &&
						mNewsDetailsResult.getNewsDetail()!=null){
					NewsDetail mNewsDetail = mNewsDetailsResult.getNewsDetail();
					//分享新闻title链接
					if(mNewsDetail.getTitle()!=null && mNewsDetail.getTitle().length() > 0){
						share.setTitle(mNewsDetail.getTitle());
						// The title link is a fixed portal address, not an article-specific one.
						share.setTitleUrl("http://www.newsportal.example");
						share.setText(mNewsDetail.getTitle());
					}
						
					// Silent mode is only set when the detail is loaded; otherwise the share UI
					// opens with just the notification settings.
					share.setSilent(true);
				}
				// 启动分享GUI
				share.show(NewsDetailActivity.this);
			}
		});
		
		mNewsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Reads the detail without a null check. It relies on the detail being loaded, which is
		// when GetNewsDetailStaticTask makes this layout visible.
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到评论页面
				Intent intent = new Intent(NewsDetailActivity.this, CommentActivity.class);
				intent.putExtra("INTENT_NEWS_ID", mNewsId);
				intent.putExtra("title", mNewsDetailsResult.getNewsDetail().getTitle());
				intent.putExtra("INTENT_COMMENT_STATE", mNewsDetailsResult.getNewsDetail().getCommentstyle());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 分享监听广播接收器
	 * */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sends a share analytics event. The title is included only when the detail is already
			// loaded.
			if (intent.getAction().equals("com.PribeVan.action.share") ) {
				//分享统计
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newsid", String.valueOf(mNewsId));
				if(mNewsDetailsResult != null && mNewsDetailsResult.getNewsDetail() != null){
					map.put("title", mNewsDetailsResult.getNewsDetail().getTitle());
				}
				MobclickAgent.onEvent(NewsDetailActivity.this, "share",map);
			}
		}
	}
	
	/**
	 * 显示新闻内容
	 * @param newsDetail 新闻内容 
	 * */
	@SuppressLint("SimpleDateFormat")
	private void initNewsContent(NewsDetail newsDetail) {
		//新闻
		newsHtml.append("<body style=\"margin:0;\">"
				+ "<div style=\"font-size: 18px;padding: 15px 10px 10px 10px;word-break:break-all;word-wrap:break-word\">");
		newsHtml.append( "<script type=\"text/javascript\" src=\"file:///android_asset/jquery-1.4.2.min.js\"></script>");
		// The ready script restyles the page after load: caption centering, 30px line height,
		// night colors and font scaling. psize is read from the first child of #newsContent.
		newsHtml.append("<script type=\"text/javascript\">"
			+"$(function(){"
			+"if($(\"#imgtitle\"))$(\"#imgtitle\").css({\"width\":\"100%\",\"display\":\"inline-block\",\"text-align\":\"center\",\"font-size\":\"14px\",\"margin-top\":\"-20px\"});"
			+"$(\"#newsContent\").children().css(\"line-height\",\"30px\");"
			+"var psize=$(\"#newsContent\").children().css(\"font-size\");");
		if(Settings.NIGHT_MODE){
			newsHtml.append("$(\"body\").css({\"color\":\"#ffffff\",\"background\":\"#2A2834\"});"
							+ "$(\"#newsContent\").children().css({\"color\":\"#ffffff\",\"line-height\":\"30px\",\"background\":\"#2A2834\"});"
							+ "$(\"#content span\").css({\"color\":\"#ffffff\",\"line-height\":\"30px\",\"background\":\"#2A2834\"});");
		}
		// FONT_SIZE 0 adds 6px and FONT_SIZE 2 subtracts 6px; any other value keeps the article's
		// own size. Example: psize "16px" gives parseInt 16, so size 0 renders 22px with 35px
		// lines.
		if(Settings.FONT_SIZE == 0){
			newsHtml.append("$(\"#newsContent\").css({\"font-size\":(parseInt(psize)+6)+\"px\",\"line-height\":\"35px\"})");
			newsHtml.append(";$(\"#newsContent\").children().not(\"#imgtitle\").css({\"font-size\":(parseInt(psize)+6)+\"px\",\"line-height\":\"35px\"})"
							+ ";");
		}
		if(Settings.FONT_SIZE == 2){
			newsHtml.append("$(\"#newsContent\").css({\"font-size\":(parseInt(psize)-6)+\"px\",\"line-height\":\"20px\"})");
			newsHtml.append(";$(\"#newsContent\").children().not(\"#imgtitle\").css({\"font-size\":(parseInt(psize)-6)+\"px\",\"line-height\":\"20px\"})"
							+ ";");
		}
		newsHtml.append("});</script>");
		
		// The title is inserted without HTML encoding, unlike the comment text in
		// addLatelyComment.
		newsHtml.append("<div style=\"font-weight: bold; font-size: 20px\">"
				+ newsDetail.getTitle() + "</div>");
		String source = newsDetail.getSource();
		String time = newsDetail.getPublishtime();
		String author = newsDetail.getAuthor();
		// Source, formatted time and author are joined with two spaces. Null, empty or the literal
		// text "null" counts as absent.
		String secondLine = "";
		if (source != null && !"".equals(source) && !"null".equals(source)) {
			secondLine += source;
		}
		if (time != null && !"".equals(time) && !"null".equals(time)) {
			SimpleDateFormat dfBefore = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss"); // 要转换的时间格式
			Date date = null;
			try {
				// On a parse failure date stays null, and the separator is still appended with an
				// empty time.
				date = dfBefore.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			String timeFormate = "";
			if (date != null) {
				// Renders the parsed time with year/month/day characters, keeping the time of day.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss");
				timeFormate = df.format(date);
			}
			secondLine += "  " + timeFormate;
		}
		if (author != null && !"".equals(author) && !"null".equals(author)) {
			secondLine += "  "+getString(R.string.author) + author;
		}
		newsHtml.append("<p style=\"color: #7B7B7B;font-size: 12px;line-height: 14px;\">"
						+ secondLine + "</p>");
		
		newsHtml.append("<div id=\"newsContent\" >");
		// Appending "" turns a null content into the text "null", which the check below then
		// treats as no content.
		String newsContent = newsDetail.getContent()+"";
		if (newsContent != null && !"".equals(newsContent) && !"null".equals(newsContent)) {
			// Matches each opening img tag up to its first '>'.
			Pattern p = Pattern.compile("<img\\s*([^>]*)>");  
			Matcher m  = p.matcher(newsContent);
			while(m.find()){
				String temp = m.group();//存放一个img标签;
				try {
					// Each tag is parsed alone as XML, so only self-closed tags like <img .../>
					// parse. Others throw, are logged, and stay unchanged with no downloadUrls
					// entry.
					Element root = DocumentHelper.parseText(temp).getRootElement();
					String src = root.attributeValue("src");
					String alt = root.attributeValue("alt");
					
					if(alt != null && !"".equals(alt)){
						// A numeric alt is treated as a gallery id and an http alt as a video
						// address. Either is kept after a comma so loadImage can build a shownews
						// link; any other alt is dropped.
						if(CommonUtils.isNum(alt) || alt.startsWith("http")){
							downloadUrls.add(src +"," + alt);
						}else{
							downloadUrls.add(src);
						}
						//alt属性移出标签
						temp = temp.replace("alt=\"" +alt+ "\"", "");
					}else{
						downloadUrls.add(src);
					}
					//先显示默认图片,原图加载完成后再替换
					
					
					temp = temp.replace("<img", String.format("<a id='link%d' href='loadimage%d'><img id='image%d'", downloadUrls.size(),downloadUrls.size() , downloadUrls.size()));
					 
					// Every parsed tag ends in "/>", so each gets full width.
					temp = temp.replace("/>", "style=\"width: 100%\"/>"); 
					// The real address is replaced by the placeholder. onPageFinished or a tap on
					// loadimage{n} later swaps in the downloaded file.
					temp = temp.replace(src, defaultNewsPic);
					
					// Closes the anchor opened above. Numeric alt adds a gallery badge, http alt
					// overlays the play icon, and other images get a plain bordered frame.
					if(alt != null && !"".equals(alt)){
						if(CommonUtils.isNum(alt)){
							temp = "<p style=\"border:1px #ccc solid;padding:1px;position:relative\">"
									+ temp+
									"</a><span style=\"background: black; filter: alpha(Opacity = 80); -moz-opacity: 0.5; opacity: 0.5; color: white; position: absolute;width: 50px;height: 30px;bottom: 1px;right: 1px;text-align: center;line-height: 30px;\">图集"
									+ "</span></p>";
						}else if(alt.startsWith("http")){
							temp = "<p style=\"border:1px #ccc solid;padding:1px;position:relative\">"
									+temp+"<img src=\""+playPic+"\""
									+ "  style=\"position: absolute;left:50%;top:50%;margin-left:-40px;margin-top:-40px;width: 80px;height: 80px;\">"
									+ "</a></p>";
						}else{
							temp = "<p style=\"border:1px #ccc solid;padding:1px;\">"
									+ temp
									+ "</a></p>";
						}
					}else{
						temp = "<p style=\"border:1px #ccc solid;padding:1px;\">"
								+ temp
								+ "</a></p>";
					}
					
					// The matcher still scans the unchanged original string, so editing
					// newsContent does not disturb it. replace() swaps every identical copy of
					// this tag at once.
					newsContent = newsContent.replace(m.group(), temp);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
			newsHtml.append(newsContent);
		}
		newsHtml.append("</div>");
		
		
		String relationNews = newsDetail.getRelationnews();
		// Expects a JSON array of objects with dataid, type and title. Each item becomes a
		// relationnews{dataid}-{type} link, which MyWebClient splits on '-'.
		if(relationNews!=null && relationNews.length()>0){
			JSONArray mJSONArrayRelation = null;
			try {
				mJSONArrayRelation = new JSONArray(relationNews);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mJSONArrayRelation!=null && mJSONArrayRelation.length()>0){
				newsHtml.append("<table>");
				for(int i=0;i<mJSONArrayRelation.length();i++){
					JSONObject jsonObject = null;
					try {
						jsonObject = mJSONArrayRelation.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String newsid = "";
					String type = "";
					String title = "";
					try {
						newsid = jsonObject.getString("dataid");
						type   = jsonObject.getString("type");
						title  = jsonObject.getString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Only the first row carries the badge; later rows keep the column aligned
					// with an empty cell.
					if(i == 0){
						newsHtml.append(String.format("<tr><td height=\"28px\"><div style=\"width: 30px;height: 20px;background: #a00000;font-size: 11px;color:#fff;line-height: 20px;text-align: center;\">相关</div></td><td><div style=\"line-height: 20px;font-size: 14px;\">&nbsp;<a href=\"relationnews%s-%s\" style=\"color:#a00000;text-decoration:none;\">%s</a></div></td></tr>", newsid,type,title));
					}else{
						newsHtml.append(String.format("<tr><td height=\"28px\">&nbsp;</td><td><div style=\"line-height: 20px;font-size: 14px;\">&nbsp;<a href=\"relationnews%s-%s\" style=\"color:#a00000;text-decoration:none;\">%s</a></div></td></tr>", newsid,type,title));
					}
				}
			}
			newsHtml.append("</table>");
		}
		// commentContent stays empty until addLatelyComment injects HTML into it.
		newsHtml.append("</div><div id='commentContent'></div></body>");
		newsWebView.loadDataWithBaseURL(null, newsHtml.toString(), "text/html",
				"utf-8", null);
		// MyWebClient handles the custom link prefixes and starts the image loads once the page
		// has finished.
		newsWebView.setWebViewClient(new MyWebClient());
	}
	
	/**
	 * 显示最新评论
	 * @param commentList 评论列表
	 * */
	private void addLatelyComment(List<Comment> commentList) {
		StringBuilder comment = new StringBuilder();
		// A null or empty list injects nothing, and no avatar downloads start.
		if(commentList!=null && commentList.size() > 0){
			if(Settings.NIGHT_MODE){
				comment.append("<div style=\"width: 100%;background:  #585858;height: 24px;line-height: 26px;font-size: 13px\">"
				+ "<div style=\"width: 6px;height: 24px;float: left;background: #9E0002\"></div>&nbsp;&nbsp;&nbsp;最新评论</div>"
				+ "<div style=\"font-size: 14px;padding: 10px\">");
			}else{
				comment.append("<div style=\"width: 100%;background: #F1F1F1;height: 24px;line-height: 26px;font-size: 13px\">"
					+ "<div style=\"width: 6px;height: 24px;float: left;background: #9E0002\"></div>&nbsp;&nbsp;&nbsp;最新评论</div>"
					+ "<div style=\"font-size: 14px;padding: 10px\">");
			}
			for(int i = 0 ; i < commentList.size() ; i++){
				if(i > 0) {
					comment.append("<hr noshade=\"noshade\" size=\"1\" style=\"\">");
				}
				comment.append("<table style=\"width: 100%\"><tr><td width=\"30px\">");
				
				String userportrait = commentList.get(i).getUserportrait();
				// Only avatars with an address get a numbered id, continuing after the article
				// images in downloadUrls.
				if(userportrait != null){
					downloadUrls.add(userportrait);
					
					// 记录第一个头像在下载列表中的位置
					if(start == -1){
						start = downloadUrls.size();
					}
					
					comment.append(String.format("<img id=\"image%d\" src=\"%s\" style=\"width: 25px; height: 25px\"/></td>", 
							downloadUrls.size(),
							defaultHeaderPic));
				}else{
					comment.append(String.format("<img src=\"%s\" style=\"width: 25px; height: 25px\"/></td>", 
							defaultHeaderPic));
				}
				// Username and content are HTML-encoded before insertion, and String.valueOf turns
				// null into the text "null".
				comment.append(String.format("<td style=\"vertical-align:bottom;color: #a00000;font-size: 12px\">%s</td>", TextUtils.htmlEncode(String.valueOf(commentList.get(i).getUsername()))));
				comment.append(String.format("<td  style=\"text-align: right;font-size: 10px;color:#848484\">%s</td></tr><tr><td></td>", CommonUtils.getTimeDiff(commentList.get(i).getAddtime())));
				comment.append(String.format("<td colspan=\"2\" style=\"line-height: 15px;font-size: 12px\">%s</td></tr></table>", TextUtils.htmlEncode(String.valueOf(commentList.get(i).getContent()))));
			}
			// The button links to showcomment, which MyWebClient turns into the comment screen.
			comment.append("<br><div style=\"text-align: center;\"><a style=\"color:#ccc;text-decoration:none;line-height:30px\" "
					+ " href=\"showcomment\" >"
					+"<img src="+commentBtn+" width=\"250px\" height=\"35px\"/></a></div></div>");
			
			// 转义后放入JS单引号字符串
			String changeJS = "javascript:document.getElementById('commentContent').innerHTML = '"
					+ comment.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
			newsWebView.loadUrl(changeJS);
			
			// If no comment had an avatar, start stays -1. loadImage then rejects -1 and 0, and
			// the loop reloads every article image from 1 instead.
			for(int i = start; i <= downloadUrls.size(); i++){
				loadImage(i, false);
			}
		}
	}

	/**
	 * 获取新闻内容数据异步线程
	 * */
	private class GetNewsDetailStaticTask extends
			AsyncTask<NewsDetailsParams, Void, NewsDetailsResult> {
		@Override
		protected NewsDetailsResult doInBackground(NewsDetailsParams... params) {
			JSONAccessor accessor = new JSONAccessor(
					NewsDetailActivity.this, 2);
			// Fetches the static JSON for this news id and stores it in the shared field from the
			// background thread.
			mNewsDetailsResult = accessor.execute("http://newsapi.example:82/upload/newsjson/1/newsdetail/"+String.valueOf(mNewsId)+".json" , null , NewsDetailsResult.class);

			return mNewsDetailsResult;
		}

		@Override
		protected void onPostExecute(NewsDetailsResult result) {
			// Codes 1 and 0 both count as success; anything else, or null, takes the local cache
			// path.
			if(result!=null && (result.getCode()==1 || result.getCode() == 0)){
				if(result.getNewsDetail()!=null){
					initNewsContent(result.getNewsDetail());
					// Comments are requested only on the online path, with commentstyle passed as
					// text. Style 1 hides the comment entry.
					new GetNewsDetailTask().execute(String.valueOf(result.getNewsDetail().getCommentstyle()));
					
					if(result.getNewsDetail().getCommentstyle() == 1){
						commentLayout.setVisibility(View.GONE);
					}else{
						commentLayout.setVisibility(View.VISIBLE);
					}
					
					//友盟统计,新闻内容浏览统计
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("newsid", String.valueOf(mNewsId));
					map.put("title", result.getNewsDetail().getTitle());
					MobclickAgent.onEvent(NewsDetailActivity.this, "newsdetail",map);
					
					//如果当前内容已经收藏,将收藏按钮变为已收藏按钮并更新本地数据库中的收藏记录
					try {
						// If the article is already collected, the stored picture, title and type
						// are refreshed from the fresh data and the button is marked collected.
						List<NewsCollectionData> newsCollectionDataList = mCollectionDao.findCollectionByUseridAndNewsid(AppContents.getUserInfo().getUserid(), String.valueOf(mNewsId));
						if(newsCollectionDataList.size() > 0){
							//已经收藏
							mNewsCollection.setImageResource(R.drawable.icon_collected_white);
							NewsCollectionData newsCollectionData = newsCollectionDataList.get(0);
							newsCollectionData.setNewspicUrl(result.getNewsDetail().getNewspic());
							newsCollectionData.setNewstitle(result.getNewsDetail().getTitle());
							newsCollectionData.setNewstype(result.getNewsDetail().getType());
							mCollectionDao.createOrUpdate(newsCollectionData);
							mNewsCollection.setTag(1);
						}else{
							//没有收藏
							mNewsCollection.setImageResource(R.drawable.collect_white_icon);
							mNewsCollection.setTag(0);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					try {
						// Caches the detail so the fallback branch can render it by id when the
						// request fails.
						mNewsDetailDao.createOrUpdate(result.getNewsDetail());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else{
					// Nothing is rendered, so onPageFinished will not dismiss the dialog; it is
					// done here instead.
					mDialog.dismiss();
					Toast.makeText(NewsDetailActivity.this, R.string.prompt_get_news_fail, Toast.LENGTH_SHORT).show();
				}
			}else{
				//获取失败时从本地数据库读取
				commentLayout.setVisibility(View.GONE);
				
				// A fresh result object lets the click handlers see the cached detail.
				mNewsDetailsResult = new NewsDetailsResult();
				try {
					NewsDetail newsDetail = mNewsDetailDao.queryForId(mNewsId);
					if(newsDetail != null){
						mNewsDetailsResult.setNewsDetail(newsDetail);
						initNewsContent(newsDetail);
						
						List<NewsCollectionData> newsCollectionDataList = mCollectionDao.findCollectionByUseridAndNewsid(AppContents.getUserInfo().getUserid(), String.valueOf(mNewsId));
						if(newsCollectionDataList.size() > 0){
							//已经收藏
							mNewsCollection.setImageResource(R.drawable.icon_collected_white);
							mNewsCollection.setTag(1);
						}else{
							//没有收藏
							mNewsCollection.setImageResource(R.drawable.collect_white_icon);
							mNewsCollection.setTag(0);
						}
					}else{
						mDialog.dismiss();
						// The toast depends on connectivity: a network error when offline,
						// otherwise a server failure message.
						if(!CommonUtils.checkNetworkState(NewsDetailActivity.this)){
							Toast.makeText(NewsDetailActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(NewsDetailActivity.this, R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT).show();}
					}
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取新闻评论数据异步线程
	 * */
	private class GetNewsDetailTask extends
			AsyncTask<String, Void, OtherNewsDetailResult> {

		@Override
		protected OtherNewsDetailResult doInBackground(String... params) {

			JSONAccessor jsonAccessor = new JSONAccessor(
					NewsDetailActivity.this, 2);
			NewsDetailsParams mNewsDetailsParams = new NewsDetailsParams();
			mNewsDetailsParams.setNewsid(String.valueOf(mNewsId));
			// Carries the commentstyle value from GetNewsDetailStaticTask.
			mNewsDetailsParams.setCommentstate(params[0]);
			mNewsDetailsParams.setNewstype("1");
			mNewsDetailsParams.setAction("GetNewsDetail");
			
			OtherNewsDetailResult mOtherNewsDetailResult = jsonAccessor.execute(
					"http://newsapi.example:82/portal/NewsServlet", mNewsDetailsParams,
					OtherNewsDetailResult.class);
			
			return mOtherNewsDetailResult;
		}

		
		@Override
		protected void onPostExecute(OtherNewsDetailResult result) {
			// Only code 1 updates the count and comments; any other result leaves the page
			// unchanged.
			if(result!=null && result.getCode()==1){
				mCommentNum.setText(String.valueOf(result.getCommentcount()));
				addLatelyComment(result.getCommentList());
				
				try {
					// Writes the new comment count into the cached detail so the offline view
					// keeps it.
					NewsDetail mNewsDetail = mNewsDetailDao.getNewsById(mNewsId);
					if(mNewsDetail != null){
						mNewsDetail.setCommentcount(result.getCommentcount());
					}
					mNewsDetailDao.createOrUpdate(mNewsDetail);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * 提交点赞异步线程
	 * */
	private class SubmitGoodTask extends AsyncTask<URL, Void, GoodResult> {
		@Override
		protected GoodResult doInBackground(URL... params) {

			JSONAccessor accessor = new JSONAccessor(NewsDetailActivity.this, 1);
			GoodParam goodParam = new GoodParam();
			goodParam.setAction("PraiseNews");
			goodParam.setNewsid(String.valueOf(mNewsId));
			goodParam.setFrom("1");
			goodParam.setUserid(AppContents.getUserInfo().getUserid());
			goodParam.setSessionid(AppContents.getUserInfo().getSessionid());
			GoodResult goodResult = accessor.execute("http://newsapi.example:82/portal/NewsServlet", goodParam,
					GoodResult.class);
			if (goodResult != null) {
				return goodResult;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(GoodResult result) {
			super.onPostExecute(result);
			
			if (result != null) {
				if (result.getCode() == 1) {
					Toast.makeText(NewsDetailActivity.this, R.string.prompt_praise_succeeded, Toast.LENGTH_SHORT).show();
					// An Integer tag no longer equals "0", so the button stops sending likes.
					mNewsGood.setTag(1);
					mNewsGood.setImageResource(R.drawable.icon_liked_white);
				} else {
					// On a non-1 code the server's own message is shown.
					Toast.makeText(NewsDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NewsDetailActivity.this, R.string.prompt_praise_failed_try_again_later, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/***
	 * 提交收藏异步线程
	 */
	private class SubmitCollectionTask extends
			AsyncTask<URL, Void, SubmitCollectionResult> {

		@Override
		protected SubmitCollectionResult doInBackground(URL... params) {
			JSONAccessor accessor = new JSONAccessor(NewsDetailActivity.this, 1);
			SubmitCollectionParam collectionParam = new SubmitCollectionParam();
			collectionParam.setAction("Collect");
			collectionParam.setNewsid(String.valueOf(mNewsId));
			collectionParam.setSessionid(AppContents.getUserInfo().getSessionid());
			collectionParam.setSiteid("1");
			collectionParam.setUserid(AppContents.getUserInfo().getUserid());
			SubmitCollectionResult collectionResult = accessor.execute("http://newsapi.example:82/portal/NewsServlet", 
					collectionParam, SubmitCollectionResult.class);
			if(collectionResult != null){
				return collectionResult;
			}else{
				return null;
			}
		}

		@Override
		protected void onPostExecute(SubmitCollectionResult result) {
			// The result is not used, so the local record keeps the collectid "-1" written at
			// click time.
			super.onPostExecute(result);

		}
	}
	
	/**
	 * 取消收藏异步线程
	 */
	private class CancelCollection extends AsyncTask<String, Void, CancelCollectResult> {

		@Override
		protected CancelCollectResult doInBackground(String... params) {
			CancelCollectParam cParam = new CancelCollectParam();
			cParam.setAction("CancelCollect");
			cParam.setUserid(AppContents.getUserInfo().getUserid());
			cParam.setSessionid(AppContents.getUserInfo().getSessionid());
			// The collectid comes from the local record; the click handler only sends it when it
			// is not "-1".
			cParam.setCollectid(params[0]);
			JSONAccessor jsonAccessor = new JSONAccessor(NewsDetailActivity.this, 1);
			return jsonAccessor.execute("http://newsapi.example:82/portal/NewsServlet", cParam, CancelCollectResult.class);
		}

		@Override
		protected void onPostExecute(CancelCollectResult result) {
			super.onPostExecute(result);
		}
	}
	
	class MyWebClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning true stops the WebView from navigating. Only the custom prefixes are
			// handled, and every other URL returns false and loads normally.
			boolean result = true;
			
			if (url.startsWith("loadimage")) {
				String index = url.replace("loadimage", "");
				// A tapped placeholder forces a fresh download of that image.
				loadImage(Integer.parseInt(index), true);
				
			}else if(url.startsWith("showimage")){
				String index = url.replace("showimage",  "");
				
				Intent intent = new Intent(NewsDetailActivity.this, NewsPicturesActivity.class);
				
				//图片传值 返回字符串数组,索引值index
				List<String> temp = new ArrayList<String>();
				// The gallery includes only article entries, i.e. before start or all entries if
				// no avatar exists, and skips those with a comma. Example: [a, b, "c,12", d] with
				// showimage4 gives pictures [a, b, d] and index "3".
				for(int i = 0; i < (start == -1? downloadUrls.size():start - 1) ; i++){
					String string = downloadUrls.get(i);
					if(!string.contains(",") ){
						temp.add(string);
					}else{
						if(downloadUrls.indexOf(string) < Integer.parseInt(index)){
							index = String.valueOf(Integer.parseInt(index) - 1);
						}
					}
					
				}
				String[] pictures = new String[temp.size()];
				temp.toArray(pictures);
				intent.putExtra("picArray",pictures);
				// The index is passed as text and stays 1-based.
				intent.putExtra("index", index);
				startActivity(intent);
			}else if(url.startsWith("shownews")){
				final String index = url.replace("shownews",  "");
				// A numeric value opens the picture set with that id. An http value is a video
				// address, which plays directly on Wi-Fi and otherwise asks for confirmation
				// first.
				if(CommonUtils.isNum(index)){
					Intent intent = new Intent(NewsDetailActivity.this, PictureDetailsActivity.class);
					intent.putExtra("INTENT_NEWS_ID", Long.parseLong(index));
					startActivity(intent); 
				}else if(index.startsWith("http")){
					if(!CommonUtils.checkNetworkState(NewsDetailActivity.this)){
						Toast.makeText(NewsDetailActivity.this, R.string.prompt_network_check, Toast.LENGTH_SHORT).show(); 
					}else{
						if(CommonUtils.isWiFiActive(NewsDetailActivity.this)){
							Intent intent = new Intent(NewsDetailActivity.this, NewsVideoActivity.class);
							intent.putExtra("INTENT_NEWS_VIDEO_URL", index);
							startActivity(intent);
						}else{
							new AlertDialog.Builder(NewsDetailActivity.this)
							.setTitle(getString(R.string.system_prompt))
							.setMessage(getString(R.string.message_about_2g_3g_flow))
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(NewsDetailActivity.this, NewsVideoActivity.class);
									intent.putExtra("INTENT_NEWS_VIDEO_URL", index);
									startActivity(intent);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					}
				}
			}else if(url.startsWith("relationnews")){
				// The link holds the id and type joined by '-'. Types "1" and "3" open another
				// detail screen; anything else opens picture details.
				String[] newsInfo = url.replace("relationnews", "").split("-");
				String newsid = "";
				String newstype = "";
				if(newsInfo.length >= 2){
					newsid = newsInfo[0];
					newstype = newsInfo[1];
				}
				Intent intent = null;
				if("1".equals(newstype) || "3".equals(newstype)){
					intent = new Intent(NewsDetailActivity.this, NewsDetailActivity.class);
				}else{
					intent = new Intent(NewsDetailActivity.this, PictureDetailsActivity.class);
				}
				intent.putExtra("INTENT_NEWS_ID", Long.parseLong(newsid));
				startActivity(intent); 
				
			}else if(url.startsWith("showcomment")){
				// Same target and extras as the comment bar click in initView.
				Intent intent = new Intent(NewsDetailActivity.this, CommentActivity.class);
				intent.putExtra("INTENT_NEWS_ID", mNewsId);
				intent.putExtra("title", mNewsDetailsResult.getNewsDetail().getTitle());
				intent.putExtra("INTENT_COMMENT_STATE", mNewsDetailsResult.getNewsDetail().getCommentstyle());
				startActivity(intent);
			}else{
				result = false;
			}
			return result;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//此处加载新闻中的图片
			//将新闻内容网页加载完毕的时间定义为阅读时间
			try {
				// The read record key is the id with a "1" prefix. The read is counted once the
				// page has finished loading.
				mNewsReadRecordDao.insertData("1"+String.valueOf(mNewsId));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Starts non-forced downloads for every known image, including any avatars already
			// added, before the loading dialog is removed.
			for(int i = 1; i <= downloadUrls.size(); i++){
				loadImage(i, false);
			}
			mDialog.dismiss();
		}
	}
}
