/*
 * Shows an activity page in a WebView. It reads id, name and isModel from the launch Intent and
 * resolves the page URL on a worker thread. Handler message 1 then configures the WebView and
 * loads the page on the main thread. The same handler is passed to the URL lookup, and a message 2
 * carrying a String replaces the title. The progress dialog opened before the lookup closes once
 * loading starts.
 */
package com.syvimex.app.framework.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.gogoing.FragmentActivity;

public class ActivityDetail extends BaseActivity {
	private ImageView imageView_back;
	private TextView activity_name, shareModel;
	private WebView webView;
	private String id, name, url;	//id：活动的id  name：活动名称 url：返回的url
	private boolean  isModel;		//isMode:             true 表示是我有一双巧手模块点进来的
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	//处理handler
	private Handler handler = new Handler() {
		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:                                      //webView加载命令处理
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.loadUrl(url);// 在此传入url地址
				// Returning true marks each clicked link as handled, and it is loaded into this
				// same WebView instead of leaving the page.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
				PromptManager.closeProgressDialog();
				break;
			case 2: 									//设置标题
				String name = (String) msg.obj;
				activity_name.setText(name);
				break;
			default:
				break;
			}
		}

	};
	
	@Override	//布局初始化
	public void setContentLayout() {
		setContentView(R.layout.detail_frag_activity);		
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	//加载网络数据，通过url进行加载数据（比较方便）
	private void loadData() {
		PromptManager.showProgressDialog(ActivityDetail.this, "正在加载...");
		new Thread(new Runnable() {
			public void run() {
				// The lookup runs on this worker thread and stores its result in the url field
				// that message 1 reads, so message 1 is sent only after the assignment.
				url = new FragmentActivity(ActivityDetail.this).webViewUrl(id,isModel,
						handler);
				// Only the first three characters are checked, so values that already begin with
				// http are left unchanged.
				if(url.substring(0, 3).equals("www")){//注意，如果得到的url值前面不带http,要自动加上
					url = "http://" +url;
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override	//控件的初始化
	public void initView() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		activity_name = (TextView) findViewById(R.id.activity_name);
		shareModel = (TextView) findViewById(R.id.shareModel);
		webView = (WebView) findViewById(R.id.webView);
		imageView_back.setOnClickListener(this);
		shareModel.setOnClickListener(this);
	}

	@Override	//接收从上级发过来的参数，并测试处理
	public void dealLogicAfterInitView() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		isModel = intent.getBooleanExtra("isModel",false);  //默认值是false
		activity_name.setText(name);
		shareModel.setVisibility(isModel == true?1:0);
		loadData();
	}

	@Override	//无论单击哪个按键，都执行这一个方法
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.imageView_back: 	//单击left页面显示
			finish();
			break;
		case R.id.shareModel: 	//模块分享(我是有一双巧手模块的页面)
			OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			oks.setTitle(getString(R.string.share));
			// The activity id serves unchanged as the share's title link, page URL and site URL.
			// The image comes from a fixed path under Contacts.HOST.
			String urls = id;
			String url = Contacts.HOST + "/face/face/test.jpg";
			
			oks.setTitleUrl(urls);  //地址
			oks.setTitle("史上最个性的3D人物头像");
			oks.setImageUrl(url);  //图片地址
			oks.setText("一个神奇的app\n应用宝搜索[万物打印]");
			oks.setUrl(urls); 
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(urls);
	        // 启动分享GUI
			oks.show(this);
			break;

		default:
			break;
		}
		
	}

}
