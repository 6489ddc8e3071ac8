package cn.sharesdk.framework;

/**
 * STAND-IN for ShareSDK's PlatformDb (an outside sharing and sign-in service): the signed-in
 * account of a Platform, set by Platform.authorize(); null before.
 */
public class PlatformDb {

	private String userId;

	public String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}
}
