package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * STAND-IN for ShareSDK's QZone (QQ) platform (an outside sharing and sign-in service); behaviour
 * in cn.sharesdk.framework.Platform. Its user id property is "sharesdk.userid.QZone".
 */
public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
