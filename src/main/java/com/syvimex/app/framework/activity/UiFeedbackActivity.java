/*
 * Sends the text the user writes as feedback in the query string of a GET request. When cb_all is
 * checked the userId parameter is left out; otherwise BaseApplication.id is added. A "200"
 * response code posts message 0, which closes the screen with a success toast; any other code or a
 * network failure posts message 1, which shows a failure toast. Empty text is rejected before
 * anything is sent.
 */
package com.syvimex.app.framework.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UiFeedbackActivity extends BaseActivity {
	private ImageView img_finish;
 	private EditText et_freeback;
 	private CheckBox cb_all;
 	private Button button1;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_freeback);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		TextView text=(TextView) findViewById(R.id.text);
		text.setText("意见反馈");
		et_freeback=(EditText) findViewById(R.id.et_freeback);
		cb_all=(CheckBox) findViewById(R.id.cb_all);
		button1=(Button) findViewById(R.id.button1);
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		button1.setOnClickListener(this);
		cb_all.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.button1:
			String str=et_freeback.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is not trimmed
			// and is sent.
			if(str.equals("")){
				showToast("意见不能为空！");
			}else{
				ToWeb(str);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The network callback reports back through messages, and the resulting toasts and closing of
	 * the screen happen here.
	 */
	private Handler handler=new Handler(){
		@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case  0:
			finish();
			showToast("提交成功！");
			break;
		case  1:
			showToast("意见提交失败！");
			break;
		}}
	};
	
 	String url="";
	private void ToWeb(String str) {
		// the feedback text goes into the query string, so it is encoded first
		String info;
		try {
			info = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw text, though every Java runtime must support UTF-8.
			info = str;
		}
		// A checked box sends the feedback without the userId parameter.
		if(cb_all.isChecked()){
			url=Contacts.HOST + "/3Dprint-api/index/suggestions?info="
					+ info ;
		}else{
			url=Contacts.HOST + "/3Dprint-api/index/suggestions?info="
					+ info + "&userId=" + BaseApplication.id;
		}
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj.result);
					String code=jsonObject.getString("code");
					if(code.equals("200")){ 
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(1);
			}
		});
	}
}
