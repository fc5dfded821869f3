// Stand-in for ShareSDK Platform: no third-party account exists on this device, so showUser reports onError,
// unless a test's own call to setTestAccount set one; then showUser answers onComplete with that account.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	static final int ACTION_USER_INFOR = 8;
	private static PlatformDb testAccount;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb(null, null);
	private boolean ssoDisabled;

	/** Test hook: the account every platform signs in with; null userId clears it. */
	public static void setTestAccount(String userId, String userName) {
		testAccount = userId == null ? null : new PlatformDb(userId, userName);
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** true: sign in through the web page rather than the platform's app; neither exists here. */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Unlike ShareSDK, the account argument is ignored and no sign-in page or client app ever
	 * opens; the answer is always posted to the main Looper.
	 */
	public void showUser(String account) {
		final PlatformDb acc = testAccount;
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (acc != null) db = acc;
			if (l == null) return;
			if (acc == null) {
				l.onError(this, ACTION_USER_INFOR, new IllegalStateException(
						"no " + getName() + " account on this device" + (ssoDisabled ? " (web sign-in)" : "")));
				return;
			}
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", acc.getUserId());
			res.put("nickname", acc.getUserName());
			l.onComplete(this, ACTION_USER_INFOR, res);
		});
	}
}
