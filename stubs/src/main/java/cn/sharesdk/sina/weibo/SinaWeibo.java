package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * STAND-IN for ShareSDK's Sina Weibo platform (an outside sharing and sign-in service); behaviour
 * in cn.sharesdk.framework.Platform. Its user id property is "sharesdk.userid.SinaWeibo".
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
