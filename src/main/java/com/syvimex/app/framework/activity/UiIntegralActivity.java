/*
 * Shows the signed-in user's points history. After the views are bound, a single GET request asks
 * for page 1 with 10 records. The callback parses the JSON reply into Integral objects, converting
 * each record's date and type with the two helpers at the end of the class. It then posts the list
 * to the handler as message 0, which builds the adapter. An empty "data" array only shows a toast;
 * a non-"200" code, a failed request or bad JSON leaves the list empty with no message.
 */
package com.syvimex.app.framework.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.adapter.IntegeralAdapter;
import com.syvimex.app.framework.bean.Integral;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiIntegralActivity extends BaseActivity {
	private ImageView img_finish;
	private HttpUtils http;
	private ListView jifen_listview;
	/**
	 * page and rows are read only once, in dealLogicAfterInitView, and nothing changes them, so
	 * only the first 10 records are ever requested.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * Message 0 must carry a List<Integral> in obj; each such message replaces the adapter with a
	 * new one, and other codes are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Integral> list_jifen = (List<Integral>) msg.obj;
				IntegeralAdapter ia =  new IntegeralAdapter(list_jifen, UiIntegralActivity.this);
				jifen_listview.setAdapter(ia);
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_integral);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		http = new HttpUtils();
		img_finish = (ImageView) findViewById(R.id.img);
		jifen_listview = (ListView) findViewById(R.id.jifen_listview);
		TextView text = (TextView)findViewById(R.id.text); 
		text.setText("我的积分");
	}

	@Override
	public void dealLogicAfterInitView() {
		//设置事件监听
		img_finish.setOnClickListener(this);
		//获取积分列表信息
		getList(page, rows);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		}
	}
	/**
	 * 获取积分列表信息
	 * @param page
	 * @param rows
	 */
	private void getList(int page,int rows){
		// For example, page 1 and rows 10 yield "...integral/list?userId=<id>&page=1&rows=10",
		// with the id read from BaseApplication at call time.
		String url = Contacts.HOST + "/3Dprint-api/api/integral/list?userId="+ BaseApplication.id +"&page=" + page + "&rows=" + rows;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


			// A failed request does nothing, so the list keeps whatever it showed before (empty on
			// first load).
			@Override
			public void onFailure(HttpException error, String message) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
				    JSONObject jsonObject = new JSONObject(info.result);
					if((jsonObject.getString("code")).equals("200")){
						List<Integral> list_jifen = new ArrayList<Integral>();
						JSONArray array = jsonObject.getJSONArray("data");
						// An empty JSONArray serializes as "[]", so this branch shows only the
						// toast and posts no message.
						if(array.toString().equals("[]")){
							PromptManager.showToast(UiIntegralActivity.this, "您还没有积分记录！");
						}else{
						   for(int i = 0;i<array.length();i++){
						      JSONObject json =  array.getJSONObject(i);
						      String action = json.getString("action");
						      // createTime is taken as epoch milliseconds and turned into a
						      // yyyy-MM-dd string before the Integral is built.
						      long createTime = json.getLong("createTime");
						      String time = LongToString(createTime);
						      int integral = json.getInt("integral");
						      String string = json.getString("type");
						      // A type of "1" becomes false, and any other value becomes true.
						      boolean b = StringToBoolean(string);
						      list_jifen.add(new Integral(time, action, b, integral));
						   }
						   Message msg = new Message();
						   msg.what = 0;
						   msg.obj = list_jifen;
						   handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 把毫秒时间使用SimpleDateFormat转换成yyyy-MM-dd格式的字符串
	 * @param time
	 * @return
	 */
	private String LongToString(Long time){
		Date date = new Date(time);
		// SimpleDateFormat uses the device's default time zone, so the same millisecond value can
		// show as different days on devices in different zones.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
		
	}
	/**
	 * 根据type状态，返回一个Boolean值。
	 * @param string
	 * @return type不为"1"时返回true，否则返回false
	 */
	private boolean StringToBoolean(String string){
		boolean flag ;
		if(!string.equals("1")){
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	}
}
