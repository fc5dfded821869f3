/*
 * Wraps the account endpoints of the server: registration, SMS code request, login, password
 * recovery, profile edits, profile fetch, password change and logout. Each method builds its URL
 * from Contacts.HOST plus an endpoint constant, sends the request, reads the JSON reply's "code"
 * field and treats "200" as success. The first five methods call HttpClientUtil synchronously and
 * report back through handler.post. The rest use HttpUtils callbacks or a private thread. Results
 * reach the caller as Handler messages whose what value is fixed per method. login fills
 * BaseApplication.id and token, which later profile and password calls read, so it has to succeed
 * first.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.MyInformationActivity;
import com.syvimex.app.framework.fragment.My;
import com.syvimex.app.login.bean.UserInfo;
import com.syvimex.app.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClass {

	private Context context;
	private Handler handler;
	/**
	 * util serves the calls that return the body directly; http sends the callback-based requests.
	 */
	private HttpClientUtil util;
	private HttpUtils http;

	/**
	 * Both HTTP helpers are created once here and reused by every call on this instance, except
	 * showMy, which builds its own HttpClientUtil.
	 */
	public LoginClass(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		util = new HttpClientUtil();
		http=new HttpUtils();
	}

	// 注册
	public void Register(final String mobile, final String userPwd, String confirmPwd, String yzm) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("userPwd", userPwd);
			params.put("confirmPwd", confirmPwd);
			params.put("code", yzm);
			// A null body ends the call with a toast and no handler message.
			String result = util.sendPost(Contacts.HOST + Contacts.Registration, params);
			if (result == null) {
				PromptManager.showToast(context, "网络异常");
				return;
			}
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			// Unlike the string compare in the other methods, the code is trimmed and parsed as an
			// integer; a non-numeric code throws NumberFormatException, which this catch does not
			// handle.
			if (Integer.valueOf(code.trim()) == Contacts.ERROR_CODE_OK) {
				// Success work is posted, so the toast and then empty message 0 run on the
				// handler's thread in that order.
				handler.post(new Runnable() {

					@Override
					public void run() {
						PromptManager.showToast(context, "注册成功");
						handler.sendEmptyMessage(0);
					}
				});
				
			} else {
				// The error text is read before posting so the Runnable can capture it as a final
				// local; a missing error field throws JSONException and nothing is shown.
				final String error = json.getString("error");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						PromptManager.showToast(context, error);
					}
				});
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取验证码（验证码以短信发给用户，应答里只有提示）
	public String getCode(String phone) {
		String data = "";
		try {
			// The phone number is concatenated straight after "mobile=", so any separator before
			// it comes from Contacts.GetCode.
			String url = Contacts.HOST + Contacts.GetCode + "mobile=" + phone;
			String result = util.get(url);
			if (result == null) {
				PromptManager.showToast(context, "网络异常");
				return data;
			}
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			// A null body, a parse error and any code other than "200" all return the empty
			// string, so callers see these cases alike.
			if (code.equals("200")) {
				data = json.getString("data");
				System.out.println();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	// 登录
	public void login(final String user_name, final String user_pwd) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", user_name);
			params.put("userPwd", user_pwd);
			String result = util.sendPost(Contacts.HOST + Contacts.Login, params);
			if (result == null) {
				PromptManager.showToast(context, "网络异常");
				return;
			}
			JSONObject ob = new JSONObject(result);
			String code = ob.getString("code");
			if (code.equals("200")) {
				// data is read as a string and parsed again, which works whether the server sends
				// a nested object or a JSON-encoded string.
				JSONObject json = new JSONObject(ob.getString("data"));
				// The session values go into static BaseApplication fields before message 0 is
				// posted, so the receiver can already read them; ChageSex, ChangeNicname, showMy,
				// ChangePwd and ShopClass all use id.
				BaseApplication.id = json.getString("id");
				BaseApplication.token = json.getString("token");
				BaseApplication.mobile = json.getString("mobile");
				handler.post(new Runnable() {

					@Override
					public void run() {
						PromptManager.showToast(context, "登录成功！");
						handler.sendEmptyMessage(0);
					}
				});
				
			}else
			{
				// Every non-200 code is reported as a wrong account or password, whatever the
				// server's reason.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						PromptManager.showToast(context, "账号或密码错误！");
					}
				});
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 找回密码 查询用户
	public boolean findUser(String phone) {
		boolean exists = false;
		try {
			String url = Contacts.HOST + Contacts.FindUser + "mobile=" + phone;
			String result = util.get(url);
			if (result == null) {
				PromptManager.showToast(context, "网络异常");
				return exists;
			}
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			// Returns true only when the reply parses and its code is anything other than "200"; a
			// null body or a parse error yields false.
			if (!code.equals("200")) {
				exists = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exists;
	}

	// 设置新密码
	public void findPass(String phone, String newPwd, String yzm) {

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			params.put("userPwd", newPwd);
			params.put("code", yzm);
			String result = util.sendPost(Contacts.HOST + Contacts.FindPass, params);
			if (result == null) {
				PromptManager.showToast(context, "网络异常");
				return;
			}
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			if (code.equals("200")) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						PromptManager.showToast(context, "密码设置成功。可以去登录了！");
						handler.sendEmptyMessage(0);
					}
				});
				
			}else
			{
				final String error = json.getString("error");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						PromptManager.showToast(context, error);
					}
				});
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 修改性别
	public void ChageSex(final String sex,final int what) {
		// Unlike the other methods, success is signalled with the what value passed in by the
		// caller.
		String url=Contacts.HOST+Contacts.ChageSex;
		
		RequestParams params=new RequestParams();
		// userId comes from BaseApplication.id, which login sets.
		params.addBodyParameter("userId", BaseApplication.id);
		params.addBodyParameter("sex", sex);
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					if (code.equals("200")) {
						PromptManager.showToast(context, "修改成功！");
						handler.sendEmptyMessage(what);
					}else
					{
						PromptManager.showToast(context, "修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 修改昵称
	public void ChangeNicname(final String nickname) {

		String url=Contacts.HOST+Contacts.ChageNicname;
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", BaseApplication.id);
		params.addBodyParameter("nickName", nickname);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					if (code.equals("200")) {
						PromptManager.showToast(context, "修改成功");
						// On success the new name goes into two static TextViews and into
						// BaseApplication.user, so showMy must have filled that user object first
						// or this call throws NullPointerException.
						My.text_nickname.setText(nickname);
						MyInformationActivity.textView_nicheng.setText(nickname);
						BaseApplication.user.setUser_name(nickname);
						handler.sendEmptyMessage(0);
					}else
					{
						PromptManager.showToast(context, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 获取我的信息
	public void showMy() {
		// The blocking GET runs on a new thread, and the parsed user reaches the caller as message
		// 111 with the UserInfo as obj.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = Contacts.HOST + Contacts.ShowMy
						+ BaseApplication.id;
				String result = new HttpClientUtil().get(url);
				if (result == null) {
					PromptManager.showToast(context, "网络异常");
					return;
				}

				try {
					JSONObject json = new JSONObject(result);
					JSONObject json1 = new JSONObject(json.getString("data"));
					// The avatar URL is BaseApplication.urls, a slash, then avatarSmall; for
					// example base B and "a.png" give "B/a.png".
					String image_url = BaseApplication.urls + "/"
							+ json1.getString("avatarSmall");
					String nicheng = json1.getString("nickName");
					String sex = json1.getString("sex");
					String id = json1.getString("id");
					Message msg = new Message();
					UserInfo info = new UserInfo(id, nicheng, sex, image_url);
					// The same UserInfo is stored globally before sending; ChangeNicname later
					// updates its name.
					BaseApplication.user = info;
					msg.what = 111;
					msg.obj = info;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	// 修改密码
	public void ChangePwd(String pwd, String confirmPwd) {
		// The user id is appended to the URL while the token travels in the body, so both come
		// from a prior login.
		String url = Contacts.HOST + Contacts.ChangePwd
				+ BaseApplication.id;
		RequestParams params=new RequestParams();
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("confirmPwd", confirmPwd);
		params.addBodyParameter("token", BaseApplication.token);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					if (code.equals("200")) {
						PromptManager.showToast(context, "修改密码成功");
						handler.sendEmptyMessage(0);
					}else
					{
						// On a non-200 code the server's own error text is shown as the toast.
						String error=json.getString("error");
						PromptManager.showToast(context, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	// 退出账号
	public void LoginOut() {
		String url = Contacts.HOST + Contacts.LoginOut;
		// This GET sends no user id or token, and a network failure produces no toast or message.
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					if (code.equals("200")) {
						// Message 2 is sent before the success toast is shown.
						handler.sendEmptyMessage(2);
						PromptManager.showToast(context, "退出账号成功！");
					}else
					{
						PromptManager.showToast(context, "退出失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


}
