/*
 * A pick list for one level of a province, city and district chain. The Intent extra item picks
 * the level: sheng loads all provinces, shi loads the cities under UiAddAddressActivity.ProCode,
 * and any other value loads the districts under CityCode. A GET fills the parallel names and codes
 * lists, and the handler then attaches the adapter. A tap writes the chosen name and code into
 * UiAddAddressActivity's static fields and closes the window.
 */
package com.syvimex.app.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.contant.Contacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoesAddressWindow extends Activity {

	private ListView listView;
	//网络地址
	private String url;
	//名字
	private List<String> names = new ArrayList<String>();
	//代号
	private List<String> codes = new ArrayList<String>();
	//省、市、区选择
	private String item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choseaddress);
		setupView();
		
		item = getIntent().getStringExtra("item");
		if("sheng".equals(item)){
			url = Contacts.HOST+ Contacts.Allprovinces;
		}else if("shi".equals(item)){
				// Cities depend on the province chosen earlier. If none was chosen, ProCode's
				// current value, even null, is appended as text.
				url = Contacts.HOST + Contacts.Citys+UiAddAddressActivity.ProCode;
		}else{
			url = Contacts.HOST + Contacts.Areas+UiAddAddressActivity.CityCode;
		}
		loaddata(url);
	}
	
	private void setupView() {
		
		listView = (ListView) findViewById(R.id.choseaddress_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Choosing a province clears the city and district text and codes, and choosing a
				// city clears the district, so a lower level never keeps a code from an earlier
				// parent.
				if("sheng".equals(item)){
					// position indexes names and codes alike, because both lists were filled in
					// the same loop.
					UiAddAddressActivity.add_address_pro.setText(names.get(position));
					UiAddAddressActivity.ProCode = codes.get(position);
					UiAddAddressActivity.add_address_city.setText("");
					UiAddAddressActivity.CityCode = null;
					UiAddAddressActivity.add_address_area.setText("");
					UiAddAddressActivity.AreaCode = null;
				}else if("shi".equals(item)){
					UiAddAddressActivity.add_address_city.setText(names.get(position));
					UiAddAddressActivity.CityCode = codes.get(position);
					UiAddAddressActivity.add_address_area.setText("");
					UiAddAddressActivity.AreaCode = null;
				}else{
					UiAddAddressActivity.add_address_area.setText(names.get(position));
					UiAddAddressActivity.AreaCode = codes.get(position);
				}
				finish();
			}
		});
	}

	/**
	 * Message 0 signals that parsing finished, so the adapter is only built once the lists are
	 * fully filled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listView.setAdapter(new myadapter());
				break;

			default:
				break;
			}
		};
	};

	/** 加载数据 */
private void loaddata(String url) {
		HttpUtils http = new HttpUtils();
	http.send(HttpRequest.HttpMethod.GET, url,
			new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try {
						// Expects an object whose data array holds objects with string name and
						// code. A parse error midway leaves earlier entries in the lists but never
						// sends message 0.
						JSONArray jsonArray = new JSONObject(
								info.result).getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							names.add(jsonObject.getString("name"));
							codes.add(jsonObject.getString("code"));
						}

						mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On network failure only a toast appears; the list stays empty and the window
					// stays open.
					PromptManager.showToast(ChoesAddressWindow.this, "网络异常");
				}
			});
}

private class myadapter extends BaseAdapter {

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(ChoesAddressWindow.this,
				R.layout.item_choseaddress, null);
		TextView textView = (TextView) view
				.findViewById(R.id.choseaddress_text);
		textView.setText(names.get(position));
		return view;
	}

}
}
