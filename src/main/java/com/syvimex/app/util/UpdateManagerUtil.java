/*
 * Checks for a newer app version and reports to a Handler when the check is over. checkUpdate
 * fetches users/findSetting on a new thread, then posts the comparison to the handler's thread,
 * where showUpdateDialog may build an AlertDialog from the stored context. compare splits both
 * version strings on dots and compares them part by part. Every path ends in one NO_UPDATE
 * message: it is sent directly when the server version is absent or not newer, or by the dismiss
 * listener once the offered update dialog closes.
 */
package com.syvimex.app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;

import org.json.JSONObject;

/**
 * 检查更新：在工作线程请求 users/findSetting 的 version，与本应用的 versionName 逐段比较。
 * 没有更新（或请求失败）时给 handler 发 what=10；有更新时弹出提示框，关闭提示框同样发 what=10。
 */
public class UpdateManagerUtil {
	public static final int NO_UPDATE = 10;
	private Context context;

	public UpdateManagerUtil(Context context) {
		this.context = context;
	}

	public void checkUpdate(final Handler handler) {
		final String url = Contacts.HOST + "/3Dprint-api/api/users/findSetting?userId=" + BaseApplication.id;
		new Thread(new Runnable() {
			public void run() {
				String version = null;
				try {
					// A null body from HttpClientUtil.get, a body that is not JSON or a missing
					// field all throw here and leave version null, which counts as no update.
					JSONObject json = new JSONObject(new HttpClientUtil().get(url));
					if (json.getString("code").equals("200")) {
						version = new JSONObject(json.getString("data")).getString("version");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String server = version;
				// The comparison and any dialog run on the handler's looper thread rather than on
				// this worker thread.
				handler.post(new Runnable() {
					public void run() {
						String local = BaseApplication.getInstance().getAppVersionName();
						if (server != null && compare(server, local) > 0) {
							showUpdateDialog(server, handler);
						} else {
							handler.sendEmptyMessage(NO_UPDATE);
						}
					}
				});
			}
		}).start();
	}

	private void showUpdateDialog(String version, final Handler handler) {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本 " + version + "，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("以后再说", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					// Every way of closing the dialog ends here, including both buttons, so
					// NO_UPDATE also follows "立即更新".
					public void onDismiss(DialogInterface dialog) {
						handler.sendEmptyMessage(NO_UPDATE);
					}
				}).show();
	}

	/** 按 "." 分段比较数字版本号，缺少的段按 0 计；a 较新时返回正数 */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// For example "1.10" against "1.9" gives 10 - 9 = 1, so 1.10 is newer, and "2.1"
			// against "2.1.0" gives 0 at the third part, so they are equal. The result is the
			// difference of the first unequal part, not just -1, 0 or 1.
			int d = num(x, i) - num(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			// Non-digits are stripped first, so "V1" counts as 1. An empty part, or one too long
			// for an int, throws and counts as 0.
			return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
