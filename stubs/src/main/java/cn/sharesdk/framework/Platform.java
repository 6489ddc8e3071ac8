package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * STAND-IN for the Platform class of ShareSDK (an outside sharing and sign-in service); it is not
 * that SDK and talks to no one. authorize() signs in at once with the user id read from the Java
 * system property "sharesdk.userid." + getName() (e.g. "sharesdk.userid.SinaWeibo",
 * "sharesdk.userid.QZone"), or getName() + "-user" when the property is not set.
 * authorize() and share(ShareParams) report to the PlatformActionListener's onComplete on a new
 * background thread, with the actions ACTION_AUTHORIZING and ACTION_SHARE.
 * share(ShareParams) keeps the params, readable with getLastShareParams().
 */
public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private ShareParams mLastShareParams;

	protected Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	/** True once authorize() has run. */
	public boolean isValid() {
		return mDb.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void authorize() {
		String userId = System.getProperty("sharesdk.userid." + getName(), getName() + "-user");
		mDb.setUserId(userId);
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	public void share(ShareParams params) {
		mLastShareParams = params;
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	/** The params of the last share(ShareParams) on this platform, null before any. */
	public ShareParams getLastShareParams() {
		return mLastShareParams;
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, action, res);
			}
		}).start();
	}

	public static class ShareParams {

		private String title;
		private String titleUrl;
		private String text;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
