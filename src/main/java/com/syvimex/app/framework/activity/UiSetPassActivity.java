/*
 * Lets the user change the password. The annotated fields are bound by ViewUtils.inject in
 * setContentLayout, and they are used in dealLogicAfterInitView. Confirm checks that both fields
 * are non-empty and hands them to LoginClass.ChangePwd together with the handler. Any message the
 * handler receives closes the screen.
 */
package com.syvimex.app.framework.activity;

import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syvimex.app.R;
import com.syvimex.app.gogoing.LoginClass;

public class UiSetPassActivity extends BaseActivity{
	@ViewInject(R.id.et_newpass)
	EditText et_newpass;
	@ViewInject(R.id.et_pass)
	EditText et_pass;
	@ViewInject(R.id.btn_yes)
	Button btn_yes;
	@ViewInject(R.id.imageView_back)
	ImageView imageView_back;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_setpass);
		// Must come after setContentView, because injection looks up the annotated ids in the
		// layout that has just been set.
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
		//设置密码可不显示
		et_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		//绑定监听
		imageView_back.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.btn_yes:
			// et_pass is passed as the password and et_newpass as the confirmation, in that order,
			// to ChangePwd.
			String pwd=et_pass.getText().toString();
			String confirmPwd=et_newpass.getText().toString();
			// Text is not trimmed, so a field holding only spaces counts as filled.
			if(pwd.equals("")||confirmPwd.equals("")){
				showToast("密码不能为空！");
			}else{
				new LoginClass(this, handler).ChangePwd(pwd, confirmPwd);
			}
			break;

		default:
			break;
		}		
	}
	private Handler handler = new Handler(){
		// msg.what is not read, so whatever message LoginClass sends, this screen closes.
		public void handleMessage(Message msg) {
			finish();
		};
	};
	
}
