/*
 * Lets the user type a new nickname and submit it through LoginClass. Any message LoginClass sends
 * to the handler closes the screen. The fields are bound by ViewUtils.inject in setContentLayout,
 * so they stay null until that call has run.
 */
package com.syvimex.app.framework.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syvimex.app.R;
import com.syvimex.app.gogoing.LoginClass;

public class UiNicnameActivity extends BaseActivity {

	@ViewInject(R.id.et_nicname)
	EditText et_nicname;
	@ViewInject(R.id.btn_clear_nicname)
	ImageView btn_clear_nicname;
	@ViewInject(R.id.login_btn)
	Button login_btn;
	@ViewInject(R.id.imageView_back)
    ImageView imageView_back;
	


	/**
	 * Finishes the activity on any message, whatever its what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			UiNicnameActivity.this.finish();

		}

	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_nicname);
		// Injection must follow setContentView, because the annotated ids are looked up in the
		// layout that was just set.
		ViewUtils.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void dealLogicAfterInitView() {

		login_btn.setOnClickListener(this);
		btn_clear_nicname.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {

		case R.id.imageView_back:
			finish();
			break;
		case R.id.btn_clear_nicname:
			et_nicname.setText("");
			break;
		case R.id.login_btn:
			String string = et_nicname.getText().toString();
			// Blank or whitespace-only input is rejected, but the untrimmed text is what gets
			// sent.
			if (string.trim().equals("")){
				showToast("昵称不能为空");
			}else {
				new LoginClass(UiNicnameActivity.this,handler).ChangeNicname(string);
			}
			break;
		default:
			break;
		}

	}
}
