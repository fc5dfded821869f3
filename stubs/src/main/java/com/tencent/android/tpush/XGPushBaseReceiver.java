// Stand-in for Tencent XG push XGPushBaseReceiver: a broadcast with action com.tencent.android.tpush.action.PUSH_MESSAGE
// and String extras "title", "content", "xg_custom_content" (XGPushManager.EXTRA_CUSTOM_CONTENT) becomes onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction()))
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
					intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
	}

	/**
	 * Only onTextMessage here; the real receiver also declares onRegisterResult,
	 * onNotifactionShowedResult and other callbacks.
	 */
	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
