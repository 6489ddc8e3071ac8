/*
 * One-method callback receiving a platform and the share parameters for it.
 */
package com.pribevan.zjnews.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 设置分享内容
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
