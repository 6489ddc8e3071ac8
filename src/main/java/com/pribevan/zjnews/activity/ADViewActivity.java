/*
 * Shows a web page whose URL and title come from the INTENT_AD_INFO and INTENT_AD_TITLE intent
 * extras, with a back button and a night-mode overlay. Both the first URL and every link followed
 * inside the page pass through isWebUrl, so only http and https addresses are ever loaded.
 */
package com.pribevan.zjnews.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;

/****************************************
 * 功能说明: 所有广告链接内容页显示
 ****************************************
 */
public class ADViewActivity extends BaseActivity{
	
	private WebView mWebView;
	
	private Button mButton;
	
	private TextView mTitle;

	private LinearLayout mFrontLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_view_content_layout);
		
		mWebView=(WebView) this.findViewById(R.id.ad_webview);
		mButton=(Button)findViewById(R.id.back);
		mTitle=(TextView) this.findViewById(R.id.ad_title);
		mFrontLayout=(LinearLayout) this.findViewById(R.id.front_layout);
		// In night mode the front_layout overlay is shown over the page.
		if(Settings.NIGHT_MODE){
			mFrontLayout.setVisibility(View.VISIBLE);
		}else{
			mFrontLayout.setVisibility(View.GONE);
		}
		mButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			}
		});
		
		//获取传过来的广告地址
		Intent intent=this.getIntent();
		String url=intent.getStringExtra("INTENT_AD_INFO");
		//设置WebView属性
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setAllowFileAccess(false);
		// A missing or empty URL, or one with any scheme other than http/https, leaves the WebView
		// blank.
		if((url!=null)&&(url.length()>0)&&isWebUrl(url)){
			mWebView.loadUrl(url);
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		String title=intent.getStringExtra("INTENT_AD_TITLE");
		if(title!=null){
			// Without a title extra, the title view keeps the text from the layout.
			mTitle.setText(title);
		}
		
	}
	
	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if(isWebUrl(url)){
				view.loadUrl(url);
			}
			// Returning true stops the WebView from loading anything by itself. http(s) links are
			// loaded explicitly, and links such as "tel:123" are dropped.
			return true;
		}
	}
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	
}
