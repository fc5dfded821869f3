/*
 * Loads the two levels of the product category tree. oneSort fetches the top-level categories and
 * sends them as message 0 with a List of SortOne. TwoSort fetches the children of one category and
 * sends message 1 with a List of SortTwo. Both show a progress dialog first and close it
 * themselves only when the request fails.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.SortOne;
import com.syvimex.app.framework.bean.SortTwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortClass {

	private HttpUtils http;
	private Context context;
	private Handler handler;

	public SortClass(Context context, Handler handler) {
		http = new HttpUtils();
		this.context = context;
		this.handler = handler;
	}

	public void oneSort() {
		// This method never closes the dialog on success; that is left to whoever handles message
		// 0.
		PromptManager.showProgressDialog(context, "正在加载...");
		String url = Contacts.HOST + Contacts.OneSort;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(context, "网络异常！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					List<SortOne> list = new ArrayList<SortOne>();
					JSONObject json = new JSONObject(arg0.result);
					String code = json.getString("code");
					// A non-200 code shows a toast and sends no message; a parse error does
					// neither.
					if (code.equals("200")) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("id");
							String name = object.getString("name");
							SortOne so = new SortOne(id, name);
							list.add(so);
						}
						Message msg = new Message();
						msg.what = 0;
						msg.obj = list;
						handler.sendMessage(msg);

					} else {
						PromptManager.showToast(context, "数据异常！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void TwoSort(String id) {
		PromptManager.showProgressDialog(context, "正在加载...");
		// Only page 1 with at most 100 rows is requested, so any further children are not loaded.
		String url = Contacts.HOST + Contacts.TwoSort + id + "&page=1&rows=100";
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(context, "网络异常！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					List<SortTwo> list = new ArrayList<SortTwo>();
					JSONObject json = new JSONObject(arg0.result);
					String code = json.getString("code");
					if (code.equals("200")) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("id");
							String pid = object.getString("pid");
							String name = object.getString("name");
							// Image paths from the server get BaseApplication.imageUrl prefixed.
							String image = BaseApplication.imageUrl + object.getString("image");
							// The constructor takes image, name, pid and id in that order, which
							// differs from the read order above.
							SortTwo so = new SortTwo(image, name, pid, id);
							list.add(so);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						PromptManager.showToast(context, "数据异常！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
