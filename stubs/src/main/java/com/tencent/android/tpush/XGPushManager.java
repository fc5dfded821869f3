// Stand-in for Tencent XG push XGPushManager: registration makes a local device token (kept in SharedPreferences "xg_push")
// and answers on the main Looper; a push click is an activity intent carrying EXTRA_CUSTOM_CONTENT (custom content JSON).
package com.tencent.android.tpush;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
	}

	/**
	 * This stub always succeeds, with flag 0 and a locally made token, while the real SDK
	 * registers with the XG service and can call onFail.
	 */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences sp = prefs(context);
		String token = sp.getString("device", null);
		if (token == null) token = UUID.randomUUID().toString().replace("-", "");
		sp.edit().putString("device", token).putString("token", token).commit();
		final String t = token;
		if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(t, 0));
	}

	public static void unregisterPush(Context context, final XGIOperateCallback callback) {
		prefs(context).edit().remove("token").commit();
		if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null, 0));
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String custom = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
		return custom == null ? null : new XGPushClickedResult(custom);
	}

	public static void onActivityStoped(Activity activity) {
		// The real SDK reports the stop to its push service for statistics; this stand-in has no service to tell.
	}
}
