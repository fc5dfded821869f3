package com.syvimex.app.Uzi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：Toast 与加载对话框。可在任意线程调用，非主线程时转到主线程执行。
 */
public class PromptManager {
	private static ProgressDialog dialog;

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void showToast(final Context context, final String msg) {
		onMain(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 显示加载对话框（同一时间只有一个） */
	public static void showProgressDialog(final Context context, final String msg) {
		onMain(new Runnable() {
			public void run() {
				dismiss();
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				dialog = new ProgressDialog(context);
				dialog.setMessage(msg);
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}

	public static void closeProgressDialog() {
		onMain(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属窗口已关闭
			}
		}
		dialog = null;
	}
}
