package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * STAND-IN for ShareSDK's PlatformActionListener (an outside sharing and sign-in service).
 * The stand-in calls onComplete on a background thread; it never calls onError or onCancel.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
