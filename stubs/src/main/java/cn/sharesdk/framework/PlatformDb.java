// Stand-in for ShareSDK PlatformDb: the signed-in account of a Platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId, userName;

	PlatformDb(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
