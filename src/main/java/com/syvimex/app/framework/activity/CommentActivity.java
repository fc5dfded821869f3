/*
 * Lets the user comment on the item whose id arrives as an Intent extra; button1 posts the text to
 * Contacts.PostComment. The comment is sent as a guest when BaseApplication.id and token are both
 * empty, and otherwise with the user's id. postCom shows a progress dialog, and the response's
 * code field decides between a success toast that closes the screen and a failure toast. The
 * handler handles no messages; it only runs posted Runnables on the main thread.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private EditText comment_edit ;
	private ImageView img;
	private String id;//评论的id
	private Button button1;
	HttpUtils http;
	String content = "";
	String url = "";
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.comment_activity);
		
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		Intent in = getIntent();
		id = in.getStringExtra("id");
		img = (ImageView) findViewById(R.id.img);
		comment_edit = (EditText) findViewById(R.id.comment_edit);
		button1 = (Button) findViewById(R.id.button1);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Created after initView and reused for every post from this screen; postCom relies on it
		// being set here.
		http = new HttpUtils();
		img.setOnClickListener(this);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.button1:
			content = comment_edit.getText().toString();
			// Only the exactly empty string is refused; text of only spaces is still posted.
			if(content.equals("")){
				showToast("请写下您的评论！");
			}
			else {
				RequestParams params = new RequestParams();
				// Guest mode needs both values empty; a user with an id but no token, or the
				// reverse, posts with userId.
				if(BaseApplication.id.equals("")&&BaseApplication.token.equals("")){//评论来自游客
						url = Contacts.HOST + Contacts.PostComment;
						params.addBodyParameter("type", "1");
						params.addBodyParameter("fId", id);
						params.addBodyParameter("userType", "2");
						params.addBodyParameter("content", content);
				}else {//如果用户已经登录，就按照用户来评论
					url = Contacts.HOST + Contacts.PostComment;
					params.addBodyParameter("type", "1");
					params.addBodyParameter("fId", id);
					params.addBodyParameter("userId",BaseApplication.id);
					params.addBodyParameter("userType", "2");
					params.addBodyParameter("content", content);
				}
				postCom(params);
			}
			break;
		default:
			break;
		}
	}
	/*
	 * postCom()  -将数据保存到后台
	 */
	private void postCom(RequestParams params) {
		PromptManager.showProgressDialog(CommentActivity.this, "正在加载...");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptManager.showToast(CommentActivity.this, "数据异常");
						PromptManager.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject js = new JSONObject(info.result);
							String code = js.getString("code");
							// code is read as a string and compared with "200"; any other value
							// shows the failure toast.
							if (code.equals(Contacts.ERROR_CODE_OK + "")) {
								// On success the server's data string becomes the toast text, and
								// then the screen closes.
								final String data = js.getString("data");
								handler.post(new Runnable() {
									@Override
									public void run() {
										PromptManager.showToast(CommentActivity.this, data);
										PromptManager.closeProgressDialog();
										finish();
									}
								});
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {

										PromptManager.closeProgressDialog();
										PromptManager.showToast(CommentActivity.this, "评论失败！");
									}
								});
							}
						} catch (JSONException e) {
							// A malformed body closes the dialog and shows the failure toast
							// directly, without going through the handler.
							e.printStackTrace();
							PromptManager.closeProgressDialog();
							PromptManager.showToast(CommentActivity.this, "评论失败！");
						}
					}

				});
	}
}
