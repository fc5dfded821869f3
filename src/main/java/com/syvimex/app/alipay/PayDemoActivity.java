package com.syvimex.app.alipay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.syvimex.app.R;

/**
 * 支付页：ExternalFragment 显示商品名、描述、价格（extras name、disc、prise，订单号 orderid）。
 * “支付”在工作线程调用支付宝 PayTask，按返回的 resultStatus 显示结果（9000 才算支付成功）。
 */
public class PayDemoActivity extends FragmentActivity implements View.OnClickListener {
	private static final int SDK_PAY_FLAG = 1;
	private TextView tip;
	private Button pay;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				String text = resultText(resultStatus((String) msg.obj));
				tip.setText(text);
				Toast.makeText(PayDemoActivity.this, text, Toast.LENGTH_SHORT).show();
				pay.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, new ExternalFragment()).commit();
		}
		tip = (TextView) findViewById(R.id.tip);
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			pay();
			break;
		case R.id.quit:
			finish();
			break;
		}
	}

	/** 简单订单串（不签名），支付调用会阻塞，所以放在工作线程。 */
	private void pay() {
		Intent in = getIntent();
		final String orderInfo = "out_trade_no=\"" + in.getStringExtra("orderid") + "\"&subject=\""
				+ in.getStringExtra("name") + "\"&body=\"" + in.getStringExtra("disc")
				+ "\"&total_fee=\"" + in.getStringExtra("prise") + "\"";
		pay.setEnabled(false);
		tip.setText("正在支付...");
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}

	/** 从 "resultStatus={9000};result={...};memo={...}" 取出 resultStatus。 */
	static String resultStatus(String result) {
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith("resultStatus=")) {
					return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
		return "";
	}

	static String resultText(String status) {
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("8000".equals(status)) {
			return "支付结果确认中";
		} else if ("6001".equals(status)) {
			return "支付未完成";
		}
		return "支付失败";
	}
}
