/*
 * Lists print sites and lets the user pick one for the order screen. After setup, list points at
 * BaseApplication.list_map, and message 1 makes the handler build a MapAdapter over it. A name
 * search fetches matches from the server, rebuilds list with each site's distance from the stored
 * position, and sends message 1 again. The adapter calls SetPosition with a row index, which
 * copies that site into shared state and the order screen's views and closes this screen.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.adapter.MapAdapter;
import com.syvimex.app.framework.bean.MapList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表模式打印点
 *
 */
public class ListMapActivity extends BaseActivity {
	private ImageView img;
	private ImageView img_search;
	private EditText et_search;
	private ImageView img_dingwei;
	private ListView list_map_view;
	List<MapList> list;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.listmap);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		img = (ImageView) findViewById(R.id.imageView_back);
		img_search = (ImageView) findViewById(R.id.img_search);
		et_search = (EditText) findViewById(R.id.et_search);
		img_dingwei = (ImageView) findViewById(R.id.img_dingwei);
		list_map_view = (ListView) findViewById(R.id.list_map_view);
	}

	@Override
	public void dealLogicAfterInitView() {
		img.setOnClickListener(this);
		img_dingwei.setOnClickListener(this);
		img_search.setOnClickListener(this);
		list = new ArrayList<MapList>();
		// This replaces the new ArrayList with the shared BaseApplication.list_map itself. A search
		// puts a fresh list of its hits in its place, leaving the shared list as it was.
		list = BaseApplication.list_map;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.img_dingwei:
			// Opens the map view and finishes this one, so going back from the map skips this
			// list.
			Intent intent = new Intent(this, MapActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.img_search:
			search();
			break;
		default:
			break;
		}
	}

	private void search() {
		String name = et_search.getText().toString();
		// Empty input stops here with a toast before any request is made.
		if (name.equals("") || name == null) {
			showToast("您什么都没有输入！");
			return;
		}
		// Uri.encode percent-escapes the typed name so spaces and Chinese characters stay valid in
		// the query string.
		String url = Contacts.HOST
				+ "/3Dprint-api/api/printSite/printSiteByName?printSiteName="
				+ Uri.encode(name);
		System.out.println(url);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptManager.showToast(ListMapActivity.this, msg
								+ "没有找到任何打印点！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							// Only the string code 200 is handled; any other code keeps the
							// current list and shows nothing.
							if (code.equals("200")) {
								JSONArray arrayData = jsonObject
										.getJSONArray("data");
								// An empty data array keeps the old list and only shows the
								// no-sites toast.
								if (arrayData.toString().equals("[]")) {
									PromptManager.showToast(
											ListMapActivity.this, "没有找到任何打印点！");
									return;
								}
								list = new ArrayList<MapList>();
								for (int i = 0; i < arrayData.length(); i++) {
									JSONObject obj = arrayData
											.getJSONObject(i);
									String id = obj.getString("id");
									String address = obj
											.getString("address");
									String name = obj.getString("name");
									String phone = obj.getString("phone");
									String leve = obj.getString("leve");
									// The logo field is a relative path joined to
									// BaseApplication.urls with a slash.
									String logo = BaseApplication.urls
											+ "/"
											+ obj.getString("logo");

									double lat = obj.getDouble("lat");

									double lng = obj.getDouble("lng");
									// Distance in metres runs from the position kept in
									// BaseApplication.latitude and longitude to the site.
									LatLng startlatLng = new LatLng(
											BaseApplication.latitude,
											BaseApplication.longitude);
									LatLng endlatLog = new LatLng(lat, lng);
									float distance = AMapUtils
											.calculateLineDistance(
													startlatLng, endlatLog);
									String distance_str;
									// The cast applies to distance before the division, so
									// kilometres are truncated: 850.7 gives d 0 and 850m, 2345.6
									// gives d 2 and 2km.
									int d = (int) distance / 1000;
									if (d == 0) {
										distance_str = (int) distance + "m";
									} else {
										distance_str = d + "km";
									}
									list.add(new MapList(id, address, logo,
											phone, name, leve, lat,
											lng, distance_str));

								}
								handler.sendEmptyMessage(1);

							}
						} catch (JSONException e) {
							// A missing field or non-JSON body aborts the whole parse, and the
							// toast then reports no sites.
							e.printStackTrace();
							PromptManager.showToast(ListMapActivity.this, "没有找到任何打印点！");
						}

					}

				});
	}

	/**
	 * Each message 1 builds a new adapter over whatever list currently refers to, so sending it is
	 * how a new result set reaches the screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list.size();
				MapAdapter adapter = new MapAdapter(list, ListMapActivity.this,
						new SetPosition());
				list_map_view.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Handed to each MapAdapter; SetLinear takes a row index into list.
	 */
	public class SetPosition {
		public void SetLinear(int i) {
			// Stores the chosen site's id in BaseApplication.dy_id and fills the order screen's
			// static address, name and phone views, so those UiDownBuyActivity views must already
			// exist.
			BaseApplication.dy_id = list.get(i).getId();
			UiDownBuyActivity.text_print_address.setText(list.get(i).getAddress());
			UiDownBuyActivity.text_print_name.setText(list.get(i).getName());
			UiDownBuyActivity.text_print_phone.setText(list.get(i).getPhone());
			ListMapActivity.this.finish();
		}
	}
}
