// Stand-in for Tencent XG push XGPushConfig: the device token the last registerPush kept (null when not registered).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static String getToken(Context context) {
		return XGPushManager.prefs(context).getString("token", null);
	}
}
