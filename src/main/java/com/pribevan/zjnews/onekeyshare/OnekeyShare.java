/*
 * Shares a title, link and text through ShareSDK to one of two platforms chosen in a dialog. The
 * caller sets the notification, the texts and the silent flag, then calls show with a context that
 * can host dialogs. Picking a platform either shares at once or first opens a second dialog where
 * the text can be edited. share sends the request, and the outcome is reported only by broadcast
 * and notification through the application context kept at construction, so no window is used
 * after the dialogs close.
 */
package com.pribevan.zjnews.onekeyshare;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pribevan.zjnews.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

/**
 * Share dialog: the user picks Sina Weibo or QZone, and the title, link and text set here are
 * shared there. A finished share is announced with the broadcast "com.PribeVan.action.share"; the
 * outcome is shown as a notification with the icon and title given to setNotification.
 * ShareSDK.initSDK must have been called first.
 */
public class OnekeyShare {
	/**
	 * One fixed id, so each new outcome notification replaces the one before instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 0x5a3e;

	private Context mContext;
	private int mNotificationIcon;
	private String mNotificationTitle;
	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private boolean mSilent;

	public OnekeyShare(Context context) {
		// The application context is kept because the listener may fire after the screen that
		// called show is gone; the dialogs use the context passed to show instead.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Call before show; the icon and title are read only when the outcome notification is built.
	 */
	public void setNotification(int icon, String title) {
		this.mNotificationIcon = icon;
		this.mNotificationTitle = title;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.mTitleUrl = titleUrl;
	}

	public void setText(String text) {
		this.mText = text;
	}

	/**
	 * true shares at once after the platform is picked; false first lets the user edit the text.
	 */
	public void setSilent(boolean silent) {
		this.mSilent = silent;
	}

	public void show(final Context context) {
		// names and labels are parallel arrays: the clicked index picks both the label shown and
		// the platform name used.
		final String[] names = new String[] { SinaWeibo.NAME, QZone.NAME };
		String[] labels = new String[] { context.getString(R.string.sinaweibo), context.getString(R.string.qzone) };
		new AlertDialog.Builder(context).setTitle(R.string.share_to)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mSilent is read at click time, not when show was called.
						if (mSilent) {
							share(names[which], mText);
						} else {
							edit(context, names[which]);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void edit(Context context, final String name) {
		// The edit box starts with mText; the edited text is used for this share only and mText
		// stays as it was.
		final EditText editText = new EditText(context);
		editText.setText(mText);
		new AlertDialog.Builder(context).setTitle(mTitle).setView(editText)
				.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(name, editText.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void share(String name, String text) {
		Platform platform = ShareSDK.getPlatform(mContext, name);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(mTitle);
		params.setTitleUrl(mTitleUrl);
		params.setText(text);
		// The SDK may report on a worker thread, so only the broadcast and the notification are
		// used here.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// The broadcast goes out only on success, before the notification; errors and
				// cancels only notify.
				mContext.sendBroadcast(new Intent("com.PribeVan.action.share"));
				showNotification(R.string.share_succeeded);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				showNotification(R.string.share_failed);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				showNotification(R.string.share_canceled);
			}
		});
		// The outcome arrives later through the listener set above, not from this call.
		platform.share(params);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(int message) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// No content intent is set, so tapping only dismisses the notification through
		// auto-cancel.
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(mNotificationIcon)
				.setContentTitle(mNotificationTitle)
				.setContentText(mContext.getString(message)).setAutoCancel(true).build();
		manager.notify(NOTIFICATION_ID, notification);
	}
}
