package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for ShareSDK's entry class (an outside sharing and sign-in service); it is not that SDK.
 * getPlatform keeps one Platform per name for the life of the process (stopSDK keeps them too), so
 * a sign-in persists across getPlatform calls. Names other than SinaWeibo.NAME and QZone.NAME give
 * null.
 */
public class ShareSDK {

	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/**
	 * Empty here, unlike ShareSDK's initSDK, which sets the SDK up for the app.
	 */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(context);
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone(context);
			} else {
				return null;
			}
			sPlatforms.put(name, platform);
		}
		return platform;
	}

	public static void stopSDK(Context context) {
	}
}
