/*
 * Loads search results for the "search" intent extra from the server and shows them in a grid,
 * with three tabs that each reload the first page under a different sort key.
 * dealLogicAfterInitView reads the extra, registers the click listeners and requests page 1 sorted
 * by oDate. getList builds the GET URL, shows a progress dialog and parses the JSON reply into SD
 * items. The parsed list goes to the handler in a Message with what 2; the handler stores it in
 * list_sd, builds the StoreAdapter and closes the dialog. Tapping a cell opens UIDetailActivity
 * with the id of the SD at that position.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.adapter.StoreAdapter;
import com.syvimex.app.framework.bean.SD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品列表Activity
 */
public class WorkListActivity extends BaseActivity {
	private ImageView img;
	private StoreAdapter sa;
	private BitmapUtils utils;
	private WindowManager wm;
	/**
	 * Screen width in pixels, read once in dealLogicBeforeInitView; the adapter is given half of
	 * it, e.g. 1080 gives 540.
	 */
	private int width;
	private GridView grid_zuopin;
	/**
	 * Items currently shown: null until the first successful load, replaced by each later one, and
	 * indexed by grid position when a cell is tapped.
	 */
	private List<SD> list_sd;
	/**
	 * 最新控件
	 */
	private RadioButton rb_1, view_rb_back1;
	/**
	 * 热门控件
	 */
	private RadioButton rb_2, view_rb_back2;
	/**
	 * 人气控件
	 */
	private RadioButton rb_3, view_rb_back3;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity; getList's callback posts here, so the grid and dialog are changed through that
	 * looper. Only what 2 is handled and other codes are ignored.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				list_sd = (List) msg.obj;
				/**
				 * 适配器
				 */
				sa = new StoreAdapter(list_sd, WorkListActivity.this, width / 2);
				grid_zuopin.setAdapter(sa);
				/**
				 * 关闭等待
				 */
				PromptManager.closeProgressDialog();
				break;
			}
		};
	};

	/**
	 * Search text from the intent, URL-encoded into every request.
	 */
	String search = "";

	@Override
	public void setContentLayout() {
		setContentView(R.layout.list_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		utils = new BitmapUtils(this);
		wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public void initView() {
		img = (ImageView) findViewById(R.id.img);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText("作品列表");

		grid_zuopin = (GridView) findViewById(R.id.grid_zuopin);

		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);

		view_rb_back1 = (RadioButton) findViewById(R.id.view_rb_back1);
		view_rb_back2 = (RadioButton) findViewById(R.id.view_rb_back2);
		view_rb_back3 = (RadioButton) findViewById(R.id.view_rb_back3);

	}

	@Override
	public void dealLogicAfterInitView() {
		// Relies on initView having assigned img, the radio buttons and grid_zuopin, or the
		// listener calls below throw NullPointerException.
		Intent intent = getIntent();
		search = intent.getStringExtra("search");
		img.setOnClickListener(this);
		view_rb_back1.setOnClickListener(this);
		view_rb_back2.setOnClickListener(this);
		view_rb_back3.setOnClickListener(this);
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);

		// The first load matches the first tab: page 1, 10 rows, sorted by oDate.
		getList(1, 10, "oDate");

		grid_zuopin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the grid position, which lines up with list_sd because the adapter was
				// built from that same list.
				startActivity(new Intent(WorkListActivity.this,
						UIDetailActivity.class).putExtra("id",
						list_sd.get(arg2).getId()));

			}
		});

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		// The back-styled buttons forward to their tab through performClick, so both routes end in
		// the rb_ cases below.
		case R.id.view_rb_back1:
			rb_1.performClick();
			break;
		case R.id.view_rb_back2:
			rb_2.performClick();
			break;
		case R.id.view_rb_back3:
			rb_3.performClick();
			break;
		case R.id.rb_1:
			view_rb_back1.setChecked(true);
			// Clearing the adapter empties the grid while the new page loads, so no old cell can
			// be tapped against list_sd.
			grid_zuopin.setAdapter(null);
			getList(1, 10, "oDate");
			break;
		case R.id.rb_2:
			view_rb_back2.setChecked(true);
			grid_zuopin.setAdapter(null);
			getList(1, 10, "oBuy");
			break;
		case R.id.rb_3:
			view_rb_back3.setChecked(true);
			grid_zuopin.setAdapter(null);
			getList(1, 10, "oComment");
			break;

		}

	}

	/**
	 * 方法：获取列表
	 */
	private void getList(int page, int rows, String str) {
		// Example: search "a b" with str "oBuy" gives HOST + Search +
		// "a%20b&oBuy=order&page=1&rows=10"; the sort key is sent as its own parameter with the
		// value order.
		String url = Contacts.HOST + Contacts.Search
				+ Uri.encode(search) + "&" + str + "=order"
				+ "&page=" + page + "&rows=" + rows;

		PromptManager.showProgressDialog(this, "正在加载...");

		// A new HttpUtils is made per call, so quick repeated taps start independent requests and
		// whichever finishes last fills the grid.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String arg1) {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(WorkListActivity.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							String code = object.getString("code");

							// getString also converts a numeric code, so both 200 and "200" pass.
							if (code.equals("200")) {
								List<SD> list = new ArrayList<SD>();
								JSONArray array = object.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object1 = array.getJSONObject(i);
									String name = object1.getString("name");
									String id = object1.getString("id");
									JSONArray array1 = object1
											.getJSONArray("productImages");
									// Only the first image is used; an item whose productImages
									// array is empty throws JSONException here, and the whole page
									// falls into the catch.
									JSONObject object2 = array1.getJSONObject(0);
									String image = BaseApplication.imageUrl
											+ object2.getString("smallImage");
									// Example: 12.5 becomes "12.5" and 12 becomes "12.0" through
									// price + "".
									Double price = object1
											.getDouble("tatoalPrice");
									SD sd = new SD(id, image, price + "", name);
									list.add(sd);

								}

								// The list travels as msg.obj with what 2, the only code the
								// handler acts on.
								Message msg = new Message();
								msg.obj = list;
								msg.what = 2;

								handler.sendMessage(msg);

							} else {
								// A non-200 reply shows the server's error text; if the reply has
								// no error key, getString throws and the catch shows 数据异常 instead.
								PromptManager.showToast(WorkListActivity.this,
										object.getString("error"));
								PromptManager.closeProgressDialog();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							PromptManager.closeProgressDialog();
							PromptManager.showToast(WorkListActivity.this, "数据异常");
						}
					}
				});

	}

}
