/*
 * Shows a horizontally scrolling row of channel titles with one selected, plus an add button.
 * setTitleChannels rebuilds the row, tags each TextView with its Channel and wires a click that
 * selects it and tells the caller. The selected id lives in mSelectedChannelId, and
 * mChannelViewList keeps the views in display order. changeSelectedChannel, the prev/next moves
 * and the lookups all read that list and id, and selecting a title also scrolls it toward the
 * middle of the area left of the add button. Colors follow Settings.NIGHT_MODE when views are
 * built, and setChannelColor changes them later.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelBar extends FrameLayout {
	private ImageView mAddChannel;
	private HorizontalScrollView mChannelScrollView;
	private LinearLayout mChannelContentLayout;
	private List<TextView> mChannelViewList = new ArrayList<TextView>();
	/**
	 * Starts empty and is stored even when no view has that id; getCurrentSelectedChannel then
	 * falls back to the first channel.
	 */
	private String mSelectedChannelId = "";
	/**
	 * The bar's one pre-draw listener; each setTitleChannels call replaces it.
	 */
	private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
	
	public interface OnChannelSwitchListener {
		public void onChannelSwitched(Channel channel);
	}
	public ChannelBar(Context context) {
		super(context);
		init();
	}
	public ChannelBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ChannelBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.channelbar_layout, this);

		mAddChannel = (ImageView)view.findViewById(R.id.add_channel);
		mChannelScrollView = (HorizontalScrollView) view.findViewById(R.id.channel_view);
		mChannelContentLayout = (LinearLayout)view.findViewById(R.id.channel_bar_content);
		if(Settings.NIGHT_MODE){
			mChannelScrollView.setBackgroundColor(Color.parseColor("#585858"));
			mAddChannel.setBackgroundResource(R.drawable.btn_add_gray);
		}else{
			mChannelScrollView.setBackgroundResource(R.drawable.channel_bg);
			mAddChannel.setBackgroundResource(R.drawable.add_channel_btn);
		}
		
	}
	public void setTitleAddChannelButton(OnSingleClickListener listener){
		mAddChannel.setVisibility(View.VISIBLE);
		mAddChannel.setOnClickListener(listener);
	}
	
	public void setTitleChannels(List<Channel> channelList, boolean extendable, final OnChannelSwitchListener listener){
		// The id "0" tells the full overload to select the first channel.
		setTitleChannels(channelList, "0", extendable, listener);
	}

	public void setTitleChannels(List<Channel> channelList, String channelid, boolean extendable, final OnChannelSwitchListener listener){
		// Old views are dropped first, so an empty or null list leaves the bar blank while the
		// previous selection id is kept.
		mChannelContentLayout.removeAllViews();
		mChannelViewList.clear();
		if(channelList==null || channelList.size()<=0){
			return;
		}
		
		for(int i=0; i<channelList.size(); i++){

			final Channel channel = channelList.get(i);
			TextView text = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.title_text_item, null, false);
			
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam.gravity = Gravity.CENTER ;
			layoutParam.leftMargin = DensityUtils.dp2px(getContext(), 10);
			layoutParam.rightMargin = DensityUtils.dp2px(getContext(), 10);
			text.setLayoutParams(layoutParam);
			
			text.setText(channel.getChannelname());
			text.setTag(channel);
			
			text.setOnClickListener(new OnSingleClickListener(500) {
				
				@Override
				public void doOnClick(View v) {
					changeSelectedChannel(((Channel)v.getTag()).getChannelid());
					listener.onChannelSwitched((Channel)v.getTag());
				}
			});
			
			mChannelContentLayout.addView(text);
			mChannelViewList.add(text);
			
			if(Settings.NIGHT_MODE){
				text.setTextColor(Color.WHITE);
			}else{
				text.setTextColor(Color.BLACK);
			}
			
		}
		
		// Example: with channel ids ["5", "8"] and id "0", channel "5" is selected; with id "8",
		// channel "8" is.
		if("0".equals(channelid)){
			changeSelectedChannel(channelList.get(0).getChannelid());
		}else{
			changeSelectedChannel(channelid);
		}
		
		// Measured widths here may still be from before the new titles were added, which is why
		// the pre-draw listener repeats the same check.
		if(mChannelContentLayout.getMeasuredWidth() > mChannelScrollView.getMeasuredWidth()){
			((LayoutParams)mChannelContentLayout.getLayoutParams()).gravity = Gravity.LEFT;
		}else{
			((LayoutParams)mChannelContentLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		}
		
		//获取Viewtree
		final ViewTreeObserver vto = mChannelContentLayout.getViewTreeObserver();
		//监听ViewTree
		vto.removeOnPreDrawListener(mPreDrawListener);
		// Runs before every draw, so the alignment follows the row's final measured width;
		// returning true lets the frame draw.
		mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(mChannelContentLayout.getMeasuredWidth() > mChannelScrollView.getMeasuredWidth()){
					((LayoutParams)mChannelContentLayout.getLayoutParams()).gravity = Gravity.LEFT;
				}else{
					((LayoutParams)mChannelContentLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
				}
				return true;
			}
		};
		vto.addOnPreDrawListener(mPreDrawListener);
	}
	
	/**
	 * Selects and returns the channel left of the current one, or null when the current one is
	 * first or its id matches no view. Example: ids [a, b, c] with b selected returns a; with a
	 * selected the loop breaks at index 0 and returns null.
	 */
	public Channel moveToPreChannel(){
		Channel selectedChannel = null;
		for(int i=0; i<mChannelViewList.size(); i++){
			Channel channel = (Channel)(mChannelViewList.get(i).getTag());
			if(i==0 && TextUtils.equals(mSelectedChannelId, channel.getChannelid())){
				break;
			}
			if(TextUtils.equals(channel.getChannelid(), mSelectedChannelId)){
				selectedChannel = (Channel)(mChannelViewList.get(i-1).getTag());
				changeSelectedChannel(selectedChannel.getChannelid());
				break;
			}
		}
		return selectedChannel;
	}
	
	/**
	 * Mirrors moveToPreChannel: with [a, b, c], b selected gives c, while c selected hits the
	 * last-index check and gives null, so i+1 never runs past the end.
	 */
	public Channel  moveToNextChannel(){
		Channel selectedChannel = null;
		for(int i=0; i<mChannelViewList.size(); i++){
			Channel channel = (Channel)(mChannelViewList.get(i).getTag());
			if(i==mChannelViewList.size()-1 && TextUtils.equals(mSelectedChannelId, channel.getChannelid())){
				break;
			}
			if(TextUtils.equals(channel.getChannelid(), mSelectedChannelId)){
				selectedChannel = (Channel)(mChannelViewList.get(i+1).getTag());
				changeSelectedChannel(selectedChannel.getChannelid());
				break;
			}
		}
		return selectedChannel;
	}
	
	/**
	 * Marks only the matching title as selected and scrolls to it; if ids repeat, each match is
	 * selected and scrolled to in turn.
	 */
	public void changeSelectedChannel(String channelid){
		mSelectedChannelId = channelid;
		for(TextView textView : mChannelViewList){
			Channel channel = (Channel)textView.getTag();
			if(TextUtils.equals(channel.getChannelid(), channelid)){
				textView.setSelected(true);
				scrollToSelectedChannel(textView);
			}else{
				textView.setSelected(false);
			}
		}
	}
	
	/**
	 * Returns the channel whose id equals the stored selection, else the first channel, or null
	 * when the bar is empty.
	 */
	public Channel getCurrentSelectedChannel(){
		Channel firstChannel = null;
		for(TextView textView : mChannelViewList){
			Channel channel = (Channel)textView.getTag();
			if(channel.getChannelid().equals(mSelectedChannelId))
				return channel;
			if(firstChannel == null)
				firstChannel = channel;
		}
		// no match: fall back to the first channel
		return firstChannel;
	}
	/**
	 * Scrolls so the title's center lands at half the add button's left edge. Example: a button
	 * left of 600 gives a target of 300; a title spanning 800-900 with scrollX 200 sits at 650 on
	 * screen, so the view scrolls 350 further to 550, which puts the title's center at 300.
	 */
	private void scrollToSelectedChannel(TextView channel){
		int scrollCenterX = mAddChannel.getLeft()/2;
		int pointX = (channel.getLeft()+channel.getRight())/2 - mChannelScrollView.getScrollX();
		int scrollDistance = pointX - scrollCenterX;
		mChannelScrollView.smoothScrollTo(mChannelScrollView.getScrollX()+scrollDistance, mChannelScrollView.getScrollY());
	}
	
	public HorizontalScrollView getChannelScrollView(){
		return mChannelScrollView;
	}
	public LinearLayout getChannelContentLayout(){
		return mChannelContentLayout;
	}
	
	/**
	 * Recolors the existing titles and backgrounds without changing Settings.NIGHT_MODE, so titles
	 * built later by setTitleChannels still take the global flag.
	 */
	public void setChannelColor(boolean nightMode){
		for(TextView textView : mChannelViewList){
			if(nightMode){
				textView.setTextColor(Color.WHITE);
			}else{
				textView.setTextColor(Color.BLACK);
			}
		}
		if(nightMode){
			mChannelScrollView.setBackgroundColor(Color.parseColor("#585858"));
			mAddChannel.setBackgroundResource(R.drawable.btn_add_gray);
		}else{
			mChannelScrollView.setBackgroundResource(R.drawable.channel_bg);
			mAddChannel.setBackgroundResource(R.drawable.add_channel_btn);
		}
	}
	
}
