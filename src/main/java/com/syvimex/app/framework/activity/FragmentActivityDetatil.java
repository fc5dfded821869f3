/*
 * Shows an activity's detail page in a WebView after a push notification click supplies its id.
 * onResume reads activityId from the click's custom JSON and calls loadData. loadData fetches the
 * page address on a worker thread and posts message 1, so the handler configures and loads the
 * WebView on the main thread. Message 2 sets the title from a String in msg.obj, and the handler
 * is passed to the fetch call. onPause reports the stop back to the push library.
 */
package com.syvimex.app.framework.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.gogoing.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * activity活动详情页
 * 
 *
 */
public class FragmentActivityDetatil extends BaseActivity{
	private WebView webView;
	private TextView activity_name;
	/**
	 * Written by the worker thread in loadData and read by the handler for message 1, so it is set
	 * before that message is sent.
	 */
	private String url;
	private String id;
	private String name;
	private ImageView imageView_back;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.detail_frag_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		

	}

	@Override
	public void initView() {
		imageView_back=(ImageView) findViewById(R.id.imageView_back);
		activity_name=(TextView) findViewById(R.id.activity_name);
		webView=(WebView) findViewById(R.id.webView);
		imageView_back.setOnClickListener(this);
	
	}

	@Override
	public void dealLogicAfterInitView() {
		
		
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Created on the main thread, so its messages run there; the worker thread in loadData uses it
	 * to hand view work back to the UI.
	 */
	Handler handler=new Handler(){
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				webView.getSettings().setJavaScriptEnabled(true);  

				webView.getSettings().setSupportZoom(true);  

				webView.getSettings().setBuiltInZoomControls(true);  

				webView.getSettings().setUseWideViewPort(true);  

				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  

				webView.getSettings().setLoadWithOverviewMode(true);
				webView.loadUrl(url);  

				webView.setWebViewClient(new WebViewClient(){  
					
					//重写父类方法，让新打开的webview链接在原来界面打开
				                @Override  
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	                   view.loadUrl(url);  
	                    return true; 
	                    
	                
	                                    }  
	    	 
	    	  
	               }); 
				// Closes the dialog opened in loadData; loadData closes it itself when no url came.
				PromptManager.closeProgressDialog();
				break;
			case 2:
				String name = (String) msg.obj;
				activity_name.setText(name);
				break;

			default:
				break;
			}
		};
	};
	private void loadData() {
		PromptManager.showProgressDialog(FragmentActivityDetatil.this, "正在加载...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				url=new FragmentActivity(FragmentActivityDetatil.this).webViewUrl(id, handler);
				// An empty address means the server gave none: the dialog is closed here, a toast
				// asks for feedback, and message 1 is never sent.
				if(url.equals("")){
					PromptManager.closeProgressDialog();
					showToast("服务器没有给活动地址。请反馈");
				}else{
					if (url.startsWith("www")) {
						url="http://"+url;
					}

					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returns the notification click that started this screen, or null when it was opened
		// another way, in which case no id is read and nothing is loaded.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customContent = click.getCustomContent();
			JSONObject obj;
			try {
				obj = new JSONObject(customContent);
				System.out.println("-----------------obj" + obj);
				if (!obj.isNull("activityId")) {
					id = obj.getString("activityId");
					loadData();
					
				}
			

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}
}
