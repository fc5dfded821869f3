/*
 * Fetches home-screen content and hands the parsed lists to a Handler. getImageLoop turns the
 * banner array into GotoUrl items, each with its link prefixed by BaseApplication.urls, and sends
 * them as what 22. getFirstList turns one page of up to 100 products into TopBean items, with
 * rounded prices and image paths prefixed by BaseApplication.imageUrl. It sends them under the
 * message code the caller supplies, then always follows with an empty what 0 once a response has
 * been handled. getImageLoop opens a progress dialog and closes it itself only after a transport
 * failure or a parse error.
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
import com.syvimex.app.framework.bean.GotoUrl;
import com.syvimex.app.framework.bean.TopBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstClass {

	private Handler handler;
	private Context context;
	private HttpUtils http = new HttpUtils();

	public FirstClass(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void getImageLoop() {
		PromptManager.showProgressDialog(context, "正在加载...");
		String url = Contacts.HOST + Contacts.ImageLoop;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String code = json.getString("code");
					if (code.equals("200")) {
						JSONArray array = json.getJSONArray("data");
						List<GotoUrl> list = new ArrayList<GotoUrl>();
						// An empty data array still produces and sends an empty list.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("id");
							String gotoUrl = BaseApplication.urls + "/"
									+ object.getString("gotoUrl");
							GotoUrl g = new GotoUrl(id, gotoUrl);
							list.add(g);
						}
						Message msg = new Message();
						msg.what = 22;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						PromptManager.showToast(context, "数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PromptManager.closeProgressDialog();
					PromptManager.showToast(context, "数据异常");
				}
			}
		});
	}

	public void getFirstList(String type, int page, String stick,
			final int messageWhat) {
		// Rows is fixed at 100 per page. The caller chooses page and stick, and type is appended
		// straight onto the path.
		String url = Contacts.HOST + Contacts.FirstList + type
				+ "?rows=100&page=" + page + "&stick=" + stick;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {

					JSONObject json = new JSONObject(arg0.result);
					String code = json.getString("code");
					if (code.equals("200")) {
						List<TopBean> list = new ArrayList<TopBean>();
						JSONArray array = json.getJSONArray("data");
						for (int j = 0; j < array.length(); j++) {
							JSONObject object = array.getJSONObject(j);
							String id = object.getString("id");
							String name = object.getString("name");
							String buyNum = object.getString("buyNum");
							String lookCount = object.getString("lookCount");
							String commentCount = object
									.getString("commentCount");
							double tatoalPrice = 0.00;
							tatoalPrice = object.getDouble("tatoalPrice");
							// Rounds the price to the cent: 0.29 stays 0.29, 12.349 becomes 12.35.
							long temp = Math.round(tatoalPrice * 100);
							// Dividing by 100.0 keeps the cents. Integer division would turn 1235
							// into 12, not 12.35.
							Double price = temp / 100.0;
							JSONObject js = new JSONObject(object.getString("user"));
							String userId = js.getString("id");
							String userName = js.getString("nickName");
							JSONArray array2 = object.getJSONArray("productImages");
							// Only the first product image is used. An item with an empty
							// productImages array throws here, and the whole page is dropped in
							// the catch below.
							JSONObject object2 = array2.getJSONObject(0);
							String smallImage = BaseApplication.imageUrl + object2.getString("smallImage");
							String bigImage = BaseApplication.imageUrl + object2.getString("bigImage");
							TopBean top = new TopBean(id, userId, name, userName, price, bigImage, smallImage, buyNum, lookCount, commentCount);
							list.add(top);
						}
						Message msg = new Message();
						msg.what = messageWhat;
						msg.obj = list;
						handler.sendMessage(msg);

					} else {
						// Any non-200 code is treated as running past the last page: the dialog is
						// closed and the "last page" toast is shown.
						PromptManager.closeProgressDialog();
						PromptManager.showToast(context, "这已经是最后一页了！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after a list is sent, after a non-200 code and after a parse error, but
					// not from onFailure. A handler that passes messageWhat 0 therefore receives
					// two what 0 messages for one page.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

}
