/*
 * Login screen with two paths. An account and password login goes through LoginClass on a worker
 * thread. A third-party login uses ShareSDK authorization and then ThreeLogin's POST. Results come
 * back to the main thread through handler. Message 0 from the account path marks the user logged
 * in, saves the credentials to the "user" preferences and closes the screen. ThreeLogin sends
 * message 1 after storing the returned id, token and mobile in BaseApplication. getPass refills
 * the fields from the same preferences when the screen opens.
 */
package com.syvimex.app.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.HttpUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.BaseActivity;
import com.syvimex.app.gogoing.LoginClass;
import com.syvimex.app.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements PlatformActionListener {

	// 编号：1：weibo 2:qq 3:wx
	private TextView register, forget_password;
	private Button login;
	private ImageView img_finish, btn_clear_name, btn_clear_pass, login_wx,
			login_qq, login_weibo;
	private EditText et_name, et_pass;
	private  HttpUtils http;
	LoginClass lc;
	private String user_name = "";
	private String user_pass = "";
	/**
	 * Set just before authorize and read later by ThreeLogin's worker thread, so it holds the most
	 * recently tapped platform.
	 */
	private String accessType="";
	/**
	 * Given to LoginClass, so its login result arrives here as what 0. ThreeLogin sends what 1
	 * only after it has set the login status itself.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				baseApplication.setLoginStatus(true);
				rememberPass(user_name, user_pass);
				finish();
			case 1:
				finish();
				break;
			}
		};
	};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.login);
	}

	@Override
	public void dealLogicBeforeInitView() {
		http = new HttpUtils();
		// Must come before any ShareSDK.getPlatform call in onClickEvent.
		ShareSDK.initSDK(this); // 初始化ShareSDK
	}

	@Override
	public void initView() {
		lc = new LoginClass(this, handler);
		
		img_finish = (ImageView) findViewById(R.id.img);
		TextView title_name = (TextView) findViewById(R.id.text);
		title_name.setText("登录");
		btn_clear_name = (ImageView) findViewById(R.id.btn_clear_name);
		btn_clear_pass = (ImageView) findViewById(R.id.btn_clear_pass);
		login_wx = (ImageView) findViewById(R.id.login_wx);
		login_qq = (ImageView) findViewById(R.id.login_qq);
		login_weibo = (ImageView) findViewById(R.id.login_weibo);
		register = (TextView) findViewById(R.id.register);
		forget_password = (TextView) findViewById(R.id.forget_password);
		login = (Button) findViewById(R.id.login);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_pass.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		setViewonClick();
	}

	@Override
	public void dealLogicAfterInitView() {
		getPass(et_name, et_pass);
	}

	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.btn_clear_name:
			et_name.setText("");
			break;
		case R.id.btn_clear_pass:
			et_pass.setText("");
			break;
		case R.id.login:
			user_name = et_name.getText().toString();
			user_pass = et_pass.getText().toString();
			// Both fields must be non-empty. The network call then runs on a worker thread, and
			// the outcome arrives later through handler.
			if (!user_name.isEmpty() && !user_pass.isEmpty()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						lc.login(user_name, user_pass);

					}
				}).start();
			} else {
				PromptManager.showToast(LoginActivity.this, "请输入账号或者密码！");
			}
			break;
		case R.id.register:
			startActivity(new Intent(LoginActivity.this, RegisActivity.class));
			break;
		case R.id.forget_password:
			startActivity(new Intent(LoginActivity.this,
					ForgetPassActivity.class));
			break;
		case R.id.login_weibo:
			accessType="1";
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.login_qq:
			accessType="2";
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case R.id.login_wx:
			accessType="3";
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		default:
			break;
		}
	}

	private void setViewonClick() {
		img_finish.setOnClickListener(this);
		btn_clear_name.setOnClickListener(this);
		btn_clear_pass.setOnClickListener(this);
		login_wx.setOnClickListener(this);
		login_qq.setOnClickListener(this);
		login_weibo.setOnClickListener(this);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}

	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		// SSOSetting(true) asks ShareSDK for single sign-on. showUser then fetches the profile and
		// reports to onComplete, onError or onCancel on this listener.
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}

	public void onCancel(Platform platform, int arg1) {

	}

	public void onComplete(Platform pf, int arg1, HashMap<String, Object> res) {
		// The platform's user id is sent to the server as accessToken and the nickname as
		// nickName.
		String id = pf.getDb().getUserId();// 获取用户账号
		String name = pf.getDb().getUserName();// 获取用户昵称
		ThreeLogin(id,name);

	}

	public void onError(Platform platform, int arg1, Throwable t) {
	
	}
	
	public void ThreeLogin(final String openid, final String name){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url=Contacts.HOST+"/3Dprint-api/api/users/accessLogin";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("accessToken", openid);
				params.put("accessType", accessType);
				params.put("nickName", name);
				String post=new HttpClientUtil().sendPost(url, params);
				// A null response ends the thread before any JSON parsing, and the user stays
				// logged out.
				if (post == null) {
					PromptManager.showToast(LoginActivity.this, "网络异常");
					return;
				}
				try {
					JSONObject  jsonObject = new JSONObject(post);
					String code=jsonObject.getString("code");
					// Only code "200" logs the user in. Any other code shows the failure toast,
					// and malformed JSON is only printed.
					if(code.equals("200"))
					{
						JSONObject js=new JSONObject(jsonObject.getString("data"));
						// These statics are set on the worker thread before the main-thread
						// runnable runs, so they are in place when login status turns true.
						BaseApplication.id=js.getString("id");
						
						BaseApplication.token=js.getString("token");
						BaseApplication.mobile=js.getString("mobile");
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								PromptManager.showToast(LoginActivity.this, "登录成功！");
								// 第三方登录没有输入账号密码，不覆盖记住的账号密码
								baseApplication.setLoginStatus(true);
								handler.sendEmptyMessage(1);
							}
						});
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								PromptManager.showToast(LoginActivity.this, "登录失败");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void getPass(EditText textname, EditText textpass) {
		// Both keys default to null on first run, which setText shows as empty fields.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String name = sp.getString("name", null);
		String pass = sp.getString("pass", null);
		textname.setText(name);
		textpass.setText(pass);
	}

	/**
	 * Stores the name and password as plain strings under the "user" preferences that getPass
	 * reads. commit writes before returning.
	 */
	public void rememberPass(String name, String pass) {
		SharedPreferences sharedPreferences = getSharedPreferences("user",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", name);
		editor.putString("pass", pass);
		editor.commit();
	}
}
