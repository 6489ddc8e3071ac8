/*
 * Plays the video whose path or URL comes in the "INTENT_NEWS_VIDEO_URL" extra, with a loading
 * dialog shown until the player is prepared. Preparation dismisses the dialog and starts playback.
 * Completion dismisses the dialog and closes the activity, and cancelling the dialog also closes
 * it.
 */
package com.pribevan.zjnews.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;

public class NewsVideoActivity extends BaseActivity {
	
	private VideoView mNewsVideo;
	private String videoUrl;
	
	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_video_layout);
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.news_loading_dialog_layout, null);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(dialogView);
		// Cancelling the loading dialog, for example with Back, ends the activity instead of
		// leaving the player screen open.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();	
			}
		});
		mDialog.show();
        // Width gets DISPLAY_HEIGHT and height gets DISPLAY_WIDTH, the same swap
        // NewsPicturesActivity applies in landscape.
        Window mWindow = mDialog.getWindow();
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        wl.width = Settings.DISPLAY_HEIGHT;
        wl.height = Settings.DISPLAY_WIDTH;
        mWindow.setAttributes(wl);

		Intent intent = getIntent();
		videoUrl = intent.getStringExtra("INTENT_NEWS_VIDEO_URL");
		
        mNewsVideo = (VideoView)findViewById(R.id.news_video);
        mNewsVideo.setVideoPath(videoUrl);
        mNewsVideo.setMediaController(new MediaController(this));
        mNewsVideo.requestFocus();
        // Playback waits for preparation so that the dialog covers the screen until the video can
        // start.
        mNewsVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mDialog.dismiss();
				mNewsVideo.start();
			}
		});
        mNewsVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player's error prompt also ends here, while the loading dialog may still show.
				mDialog.dismiss();
				finish();
			}
		});
	}
}
