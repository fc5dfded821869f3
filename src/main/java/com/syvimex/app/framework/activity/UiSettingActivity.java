/*
 * Settings screen. The back image closes it, and tapping rela calls Updata. Updata fetches the
 * user's settings for BaseApplication.id and writes the returned version into textView1. The
 * checkbox turns Tencent XG push on or off. If registerPush or unregisterPush reports failure, the
 * box is set back to its previous state. The listener is detached while that happens, so the
 * revert does not start another push call.
 */
package com.syvimex.app.framework.activity;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.syvimex.app.R;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class UiSettingActivity extends BaseActivity {
	private ImageView img_finish;
	private RelativeLayout rela;
	private TextView textView1;
	/**
	 * Its starting state is whatever the layout sets; nothing here reads the current push
	 * registration.
	 */
	private CheckBox tb;// 消息推送的开关
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_set);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		img_finish=(ImageView) findViewById(R.id.img);
		((TextView)findViewById(R.id.text)).setText("设置");	
		rela=(RelativeLayout) findViewById(R.id.rela);
		textView1=(TextView) findViewById(R.id.textView1);
		tb=(CheckBox) findViewById(R.id.tb);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		rela.setOnClickListener(this);
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps a reference to this listener so the failure callbacks can put it back
				// after changing the box themselves.
				final CompoundButton.OnCheckedChangeListener listener = this;
				if(isChecked){
					// Registration runs asynchronously; the box already shows checked before this
					// callback reports success or failure.
					XGPushManager.registerPush(UiSettingActivity.this, new XGIOperateCallback() {
						
						@Override
						public void onSuccess(Object data, int flag) {
							Log.d("TPush", "注册成功，设备token为：" + data);
							showToast("消息已开启");
						}
						
						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
							showToast("设置消息失败！");
							// Back to off without running this listener again.
							tb.setOnCheckedChangeListener(null);
							tb.setChecked(false);
							tb.setOnCheckedChangeListener(listener);
						}
					});
				}else{
					XGPushManager.unregisterPush(UiSettingActivity.this, new XGIOperateCallback() {
						
						@Override
						public void onSuccess(Object data, int flag) {
							showToast("消息不提醒");
						}
						
						@Override
						public void onFail(Object data, int errCode, String msg) {
							showToast("设置消息失败！");
							// Push is still registered: back to on without running this listener again.
							tb.setOnCheckedChangeListener(null);
							tb.setChecked(true);
							tb.setOnCheckedChangeListener(listener);
						}
					});
				}
				
			}
		});
		
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.rela:
			Updata();
			break;

		default:
			break;
		}
	}
	private void Updata(){
		// userId goes straight into the query string, taken from BaseApplication.id.
		String url = Contacts.HOST+"/3Dprint-api/api/users/findSetting?userId="+BaseApplication.id;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) { }
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// Only code "200" updates the label; any other code, or a missing field that
					// makes a JSON call throw, leaves the text as it was.
					if(jsonObject.getString("code").equals("200")){
						// getString gives the JSON text whether "data" is an object or a string
						// that holds JSON, and both forms parse here.
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
						String version = jsonObject2.getString("version");
						// A returned version of "1.2" shows as "版本号1.2".
						textView1.setText("版本号"+version);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}

}
