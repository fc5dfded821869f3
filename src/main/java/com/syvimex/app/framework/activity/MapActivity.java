package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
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
 * 地图模式打印点：地图上标出全部打印点，下面列出它们。点一行（或标记的信息窗）选定该打印点，
 * 与 ListMapActivity 相同；列表按钮切到 ListMapActivity。地图建不起来时只用列表。
 */
public class MapActivity extends BaseActivity {
	private ImageView imageView_back;
	private ImageView img_liebiao;
	private ListView listView;
	private MapView mapView;
	private AMap aMap;
	private List<MapList> list = new ArrayList<MapList>();

	@Override
	public void setContentLayout() {
		setContentView(R.layout.map_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		img_liebiao = (ImageView) findViewById(R.id.img_liebiao);
		listView = (ListView) findViewById(R.id.listView);
		FrameLayout map = (FrameLayout) findViewById(R.id.map);
		try {
			mapView = new MapView(this);
			map.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			mapView.onCreate(null);
			aMap = mapView.getMap();
			aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					select((Integer) marker.getObject());
				}
			});
		} catch (Throwable e) {
			// 地图库不可用：隐藏地图，列表照常
			e.printStackTrace();
			mapView = null;
			aMap = null;
			map.setVisibility(View.GONE);
		}
	}

	@Override
	public void dealLogicAfterInitView() {
		imageView_back.setOnClickListener(this);
		img_liebiao.setOnClickListener(this);
		getSites();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.img_liebiao:
			startActivity(new Intent(this, ListMapActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/** 空名称查询 = 全部打印点；结果也放进 BaseApplication.list_map 供列表模式使用。 */
	private void getSites() {
		PromptManager.showProgressDialog(this, "正在加载...");
		String url = Contacts.HOST + "/3Dprint-api/api/printSite/printSiteByName?printSiteName=";
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(MapActivity.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (!json.getString("code").equals("200")) {
						PromptManager.showToast(MapActivity.this, "没有找到任何打印点！");
						return;
					}
					JSONArray array = json.getJSONArray("data");
					list.clear();
					LatLng here = new LatLng(BaseApplication.latitude, BaseApplication.longitude);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						double lat = obj.getDouble("lat");
						double lng = obj.getDouble("lng");
						// 直线距离，不足1公里显示米
						float distance = AMapUtils.calculateLineDistance(here, new LatLng(lat, lng));
						int d = (int) distance / 1000;
						String distance_str = d == 0 ? (int) distance + "m" : d + "km";
						list.add(new MapList(obj.getString("id"), obj.getString("address"),
								BaseApplication.urls + "/" + obj.getString("logo"), obj.getString("phone"),
								obj.getString("name"), obj.getString("leve"), lat, lng, distance_str));
					}
					BaseApplication.list_map.clear();
					BaseApplication.list_map.addAll(list);
					if (list.isEmpty()) {
						PromptManager.showToast(MapActivity.this, "没有找到任何打印点！");
					}
					listView.setAdapter(new MapAdapter(list, MapActivity.this, new MapAdapter.OnPick() {
						@Override
						public void pick(int position) {
							select(position);
						}
					}));
					showMarkers();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showMarkers() {
		if (aMap == null || list.isEmpty()) {
			return;
		}
		aMap.clear();
		for (int i = 0; i < list.size(); i++) {
			MapList m = list.get(i);
			Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(m.getLat(), m.getLng()))
					.title(m.getName()).snippet(m.getAddress()));
			marker.setObject(i);
		}
		// 有定位时以当前位置为中心，否则以第一个打印点为中心
		LatLng center = BaseApplication.latitude != 0 || BaseApplication.longitude != 0
				? new LatLng(BaseApplication.latitude, BaseApplication.longitude)
				: new LatLng(list.get(0).getLat(), list.get(0).getLng());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
	}

	/** 选定第 i 个打印点：写入 dy_id 和确认订单页的打印点信息，然后关闭。 */
	private void select(int i) {
		MapList m = list.get(i);
		BaseApplication.dy_id = m.getId();
		if (UiDownBuyActivity.text_print_name != null) {
			UiDownBuyActivity.text_print_address.setText(m.getAddress());
			UiDownBuyActivity.text_print_name.setText(m.getName());
			UiDownBuyActivity.text_print_phone.setText(m.getPhone());
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}
}
