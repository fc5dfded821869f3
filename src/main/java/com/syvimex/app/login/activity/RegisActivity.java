/*
 * Collects a phone number, a verification code and a password entered twice, then registers the
 * account through LoginClass. Tapping btn_yzm checks the number, starts a MyCount on that field,
 * and fetches a code on a background thread into getCode. Tapping btn_yes validates the inputs in
 * a fixed order. It then, on another thread, either posts a "user exists" toast through h or calls
 * Register. h is handed to LoginClass at creation, and a message with what 0 closes the screen.
 */
package com.syvimex.app.login.activity;

import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.MyCount;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.activity.BaseActivity;
import com.syvimex.app.gogoing.LoginClass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisActivity extends BaseActivity {
	private ImageView img_finish;
	private EditText btn_yzm;
	private EditText et_name;
	private EditText et_pass;
	private EditText et_pass_new;
	private Button btn_yes;
	private EditText et_yzm;
	private LoginClass lc;
	/**
	 * Empty until lc.getCode returns on the worker thread; btn_yes refuses to submit while it is
	 * still empty.
	 */
	private String getCode = "";
	private String phone = "";
	private String yzm = "";
	private String pass_again = "";
	private String pass = "";

	@Override
	public void setContentLayout() {
		setContentView(R.layout.register);

	}

	@Override
	public void dealLogicBeforeInitView() {
		// Field initializers run before this method, so h is already set when LoginClass receives
		// it.
		lc = new LoginClass(this, h);

	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		TextView tv_title = (TextView) findViewById(R.id.text);
		tv_title.setText("注册");
		btn_yzm = (EditText) findViewById(R.id.btn_yzm);
		// TYPE_NULL keeps the keyboard from opening, so this EditText works as a tappable button.
		btn_yzm.setInputType(EditorInfo.TYPE_NULL);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_pass.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_pass_new = (EditText) findViewById(R.id.et_pass_new);
		et_pass_new.setVisibility(View.VISIBLE);
		et_pass_new.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_yzm.setOnClickListener(this);

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.btn_yzm:
			phone = et_name.getText().toString();
			if (phone.isEmpty()) {
				PromptManager.showToast(this, "请先输入手机号！");
			} else {
				if (baseApplication.isMobileNO(phone)) {

					// Started only after the number passes isMobileNO; an empty or invalid number
					// starts no counter and no request.
					MyCount mc = new MyCount(60000, 1000, btn_yzm);
					mc.start();
					new Thread(new Runnable() {

						@Override
						public void run() {

							// Runs off the UI thread; the result is only stored in getCode, and no
							// view is updated here.
							getCode = lc.getCode(phone);
						}
					}).start();
				} else {
					showToast("您输入的手机号有误，请重新输入");

				}

			}
			break;

		case R.id.btn_yes:
			phone = et_name.getText().toString();
			yzm = et_yzm.getText().toString();
			pass = et_pass.getText().toString();
			pass_again = et_pass_new.getText().toString();
			// letters and digits, both required, 6 to 20 characters
			String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";

			// Checks run in this order and stop at the first failure; a password mismatch also
			// clears the second password field.
			if (phone.isEmpty()) {
				PromptManager.showToast(this, "请先输入手机号！");
			} else if (yzm.equals("")) {
				PromptManager.showToast(this, "请先输入验证码！");
			} else if (getCode.equals("")) {
				PromptManager.showToast(this, "请先获取验证码！");
			} else if (!match(reg, pass)) {
				PromptManager.showToast(this, "密码长短要求6-20的数字与字母组合！请重新输入");
			} else if (!pass_again.equals(pass)) {
				PromptManager.showToast(this, "两次输出的密码不一致！");
				et_pass_new.setText("");
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (lc.findUser(phone)) {
							// findUser ran on the worker thread, so the toast is posted through h
							// to the thread h was created on.
							h.post(new Runnable() {

								@Override
								public void run() {
									PromptManager.showToast(
											RegisActivity.this, "用户已存在！");
								}
							});

						} else {
							lc.Register(phone, pass, pass_again, yzm);
						}

					}
				}).start();
			}
			break;

		}
	}

	private static boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 0 is handled; every other message is ignored.
			case 0:
				finish();
				break;
			}
		};
	};

}
