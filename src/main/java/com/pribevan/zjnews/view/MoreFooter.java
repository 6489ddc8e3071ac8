/*
 * A list footer that shows a "fetch more" prompt and, while loading, a progress bar with a loading
 * message. The night or day layout is chosen once, at construction, from Settings.NIGHT_MODE;
 * loading and reset switch between the two states.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;

public class MoreFooter extends FrameLayout {
	
	private TextView mText;
	private ProgressBar mProgress;
	
	public MoreFooter(Context context) {
		super(context);
		init();
	}
	
	public MoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MoreFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view;
		if(Settings.NIGHT_MODE){
			 view = LayoutInflater.from(getContext()).inflate(R.layout.more_footer_night, this);
		}else{
			 view = LayoutInflater.from(getContext()).inflate(R.layout.more_footer, this);
		}
		mText = (TextView)view.findViewById(R.id.more_footer_text);
		mProgress = (ProgressBar)view.findViewById(R.id.more_footer_progress);
		// inflate with a root returns this footer, so the listener makes the footer itself
		// clickable and taps on it do nothing.
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//控制点击
			}});
		// Starts in the idle state.
		reset();
	}
	
	public void loading() {
		mText.setText(getContext().getString(R.string.loading_more));
		mProgress.setVisibility(View.VISIBLE);
	}
	
	public void reset() {
		mText.setText(getContext().getString(R.string.fetch_more));
		mProgress.setVisibility(View.GONE);
	}
}
