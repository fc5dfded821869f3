/*
 * Runs a resend countdown on an EditText. While it ticks, the field is disabled and shows the
 * whole seconds left; when it finishes, the field is enabled again with resend text. Only the
 * three-argument constructor sets tv_seconds, which both callbacks use.
 */
package com.syvimex.app.Uzi;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.EditText;

import com.syvimex.app.R;

public class MyCount extends CountDownTimer {
	private EditText tv_seconds;

	public MyCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public MyCount(long millisInFuture, long countDownInterval,
			EditText tv_seconds) {
		super(millisInFuture, countDownInterval);
		this.tv_seconds = tv_seconds;

	}

	@Override
	public void onFinish() {
		tv_seconds.setText("重新获取");
		tv_seconds.setTextColor(tv_seconds.getResources().getColor(R.color.check_text));
		tv_seconds.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		tv_seconds.setTextColor(tv_seconds.getResources().getColor(R.color.check_text));
		tv_seconds.setBackgroundColor(Color.WHITE);
		tv_seconds.setEnabled(false);
		// Integer division drops the fraction, so 5999 ms left displays as 5.
		tv_seconds.setText((millisUntilFinished / 1000) + "秒后重发");
	}
}
