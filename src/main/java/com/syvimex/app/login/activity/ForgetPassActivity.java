/*
 * Password recovery screen built on the register layout. The user first taps the code field, which
 * checks the phone number, starts MyCount and fetches a code on a worker thread into getCode.
 * Confirming checks the fields in a fixed order: phone, then entered code, then that a code was
 * fetched, then a password of at least 6 characters. After that, the account lookup and reset run
 * off the main thread. Message what 0 on the Handler given to LoginClass closes the screen.
 */
package com.syvimex.app.login.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.MyCount;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.activity.BaseActivity;
import com.syvimex.app.gogoing.LoginClass;

public class ForgetPassActivity extends BaseActivity {
	private ImageView img_finish;
	private Button btn_yes;
	private EditText btn_yzm,et_name,et_pass,et_yzm;
	LoginClass lc;
	/**
	 * Stays "" until lc.getCode returns, and the confirm step refuses to continue while it is
	 * still "".
	 */
	private String getCode="";
	private String phone="";
	private String yzm="";
	private String pass="";
	
	 /**
	  * Passed to LoginClass in initView, so messages from lc arrive here; only what 0 has an
	  * effect and it closes the screen.
	  */
	 private Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					finish();
					break;
				default:
					break;
				

				}
			}
		};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register);
		
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		lc=new LoginClass(this, h);
		img_finish=(ImageView) findViewById(R.id.img);
		TextView title_name = (TextView) findViewById(R.id.text);
		title_name.setText("找回密码");
		btn_yzm=(EditText) findViewById(R.id.btn_yzm);
		// TYPE_NULL stops the soft keyboard from opening, so this EditText acts only as a tap
		// target for requesting a code.
		btn_yzm.setInputType(InputType.TYPE_NULL);//输入类型为不可输入
		btn_yes=(Button) findViewById(R.id.btn_yes);
		et_name=(EditText) findViewById(R.id.et_name);
		et_pass=(EditText) findViewById(R.id.et_pass);
		et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_yzm=(EditText) findViewById(R.id.et_yzm);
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
		case R.id.btn_yzm:{
			phone=et_name.getText().toString();
			if(phone.isEmpty())
			{
				PromptManager.showToast(ForgetPassActivity.this, "请先输入手机号！");
			}
			else{
				boolean ismobileno=baseApplication.isMobileNO(phone);
				if(ismobileno)
				{
					// Started before the request, with 60000, 1000 and the code field, so it runs
					// whether or not the request succeeds.
					MyCount mc=new MyCount(60000, 1000, btn_yzm);
					mc.start();
					// lc.getCode runs on a worker thread, and its result is written straight into
					// getCode from that thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							getCode=lc.getCode(phone);
							
						}
					}).start();
				}
				else{
					showToast("您输入的手机号有误，请重新输入");
				}
			}
			
		}
	
		break;
	case R.id.btn_yes:{
		phone=et_name.getText().toString();
		yzm=et_yzm.getText().toString();
		pass=et_pass.getText().toString();
		if(phone.isEmpty())
		{
			PromptManager.showToast(ForgetPassActivity.this, "请先输入手机号！");
		}
		else{
			if(yzm.equals(""))
			{
				PromptManager.showToast(ForgetPassActivity.this, "请先输入验证码！");
			}else{
				if(getCode.equals(""))
				{
					PromptManager.showToast(ForgetPassActivity.this, "请先获取验证码！");
				}else{
					if(pass.length()<6)
					{
						showToast("密码长度要求6-16位，请输入正确的密码");
					}else{
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// findUser and findPass both run on this worker thread, so the
								// missing-user toast must be posted to the main thread through h.
								boolean isuser=lc.findUser(phone);
								if(isuser)
								{
									lc.findPass(phone, pass, yzm);
								}
								else{
									
									h.post(new Runnable() {
										
										@Override
										public void run() {
											PromptManager.showToast(ForgetPassActivity.this, "用户不存在，请直接注册！");
										}
									});
								}
							}
						}).start();
					}
					
				}
				
			}
			
		}
		
	}
		break;
	default:
		break;
	}
		
	}

}
