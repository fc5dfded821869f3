/*
 * Turns each text message delivered through XGPushBaseReceiver into a system notification.
 * onTextMessage builds the notification from the message's title, content and custom content, and
 * uses the app name when the title is empty. hasActivityId decides whether tapping the
 * notification opens FragmentActivityDetatil. The custom content is put into that intent unchanged
 * under XGPushManager.EXTRA_CUSTOM_CONTENT, so the opened activity reads the same JSON the push
 * carried. On Android O and later the channel is created before every post, because the builder
 * there needs a channel id.
 */
package com.syvimex.app.gogoing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;
import com.syvimex.app.R;
import com.syvimex.app.framework.activity.FragmentActivityDetatil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送消息接收：把推送的标题和内容显示成通知。自定义内容带 {"activityId":..} 时，
 * 点通知打开 FragmentActivityDetatil（它在 onResume 里从 XGPushManager.onActivityStarted 读出活动 id）。
 */
public class MessageXGPush extends XGPushBaseReceiver {
	/**
	 * Channel id shared by createNotificationChannel and the O-and-later Notification.Builder;
	 * both must use the same value.
	 */
	private static final String CHANNEL = "push";

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String title = message.getTitle();
		if (title == null || title.length() == 0) {
			title = context.getString(R.string.app_name);
		}
		String content = message.getContent();
		String custom = message.getCustomContent();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Creating a channel whose id already exists only updates its name, so doing it for every
		// message still leaves one channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.thehomepage_logo).setContentTitle(title).setContentText(content)
				.setAutoCancel(true);
		// 同一条消息用同一个通知号，重复收到只保留一条
		int id = (title + content + custom).hashCode();
		// Without an activity id the notification gets no content intent, so a tap only dismisses
		// it through auto-cancel.
		if (hasActivityId(custom)) {
			Intent intent = new Intent(context, FragmentActivityDetatil.class);
			intent.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, custom);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The notification id doubles as the request code, so messages with different text get
			// separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras when the same
			// message arrives again.
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}

	private static boolean hasActivityId(String custom) {
		if (custom == null || custom.length() == 0) {
			return false;
		}
		try {
			// isNull is true both for an absent key and for JSON null, so {"activityId":5} gives
			// true while {} and {"activityId":null} give false.
			return !new JSONObject(custom).isNull("activityId");
		} catch (JSONException e) {
			// Custom content that is not a JSON object leads to a notification without a tap
			// action.
			return false;
		}
	}
}
