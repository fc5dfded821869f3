/*
 * Loads the cart of the logged-in user and deletes cart entries. getShopList runs a blocking GET
 * on its own thread, turns each cart entry into a ShopCar and sends the list as message 0. DelShop
 * uses an HttpUtils callback and sends message 101 on success. Both act only when the reply's
 * "code" field is "200".
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.ShopCar;
import com.syvimex.app.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopClass {
	private Context context;
	private Handler handler;
	private BitmapUtils utils;
	private HttpUtils http;

	public ShopClass(Context context, Handler handler,BitmapUtils utils) {
		this.context = context;
		this.handler = handler;
		this.utils=utils;
		http=new HttpUtils();
	}

	// 加载购物车列表
	public void getShopList() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The cart is keyed by BaseApplication.id, so login must have run; a null or empty
				// body, or a non-200 code, sends nothing.
				String url = Contacts.HOST + Contacts.ShopList
						+ BaseApplication.id;
				String result = new HttpClientUtil().get(url);
				if (result != null)
				{
					if (!result.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code=jsonObject.getString("code");
							if (code.equals("200")) {
								List<ShopCar> list = new ArrayList<ShopCar>();
								JSONArray array = jsonObject.getJSONArray("data");
								if (!array.toString().equals("[]")) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array.getJSONObject(i);
										JSONArray array2 = json.getJSONArray("productImages");
										// Only the first product image is used; an empty
										// productImages array throws JSONException, which drops
										// the whole list and shows the network toast.
										JSONObject object2 = array2.getJSONObject(0);
										String img_url = BaseApplication.imageUrl+ object2.getString("smallImage");
										String name = json.getString("productName");
										String price = json.getString("price");

										String id = json.getString("id");
										String productId = json.getString("productId");
										String nums = json.getString("printNum");
										String textureName = json.getString("textureName");
										int length = json.getInt("length");
										int width = json.getInt("width");
										int height = json.getInt("height");
										String density = json.getString("density");
										// Price per piece is
										// length×width×height×density×price/1000, with the three
										// int dimensions multiplied as int before widening to
										// double; for example 10, 20, 5, density "1.2" and price
										// "3" give 1000×1.2×3/1000 = "3.6".
										String piecePrice = (length * width * height * Double.parseDouble(density)* Double.parseDouble(price) / 1000)+ "";
										// 长*宽*高 长*宽*高
										String lwh = length + "*" + width + "*"+ height;
										String color = json.getString("color");
										JSONObject js = new JSONObject(json.getString("useShop"));
										// Entries whose useShop is an empty object are skipped, so
										// the list can be shorter than the array.
										if (!js.toString().equals("{}")) {
											String store_name = "";
											// A null or absent name leaves the store name empty
											// rather than failing.
											if (!js.isNull("name")) {
												store_name = js.getString("name");
											}
											String store_id = js.getString("id");
											ShopCar sc = new ShopCar(store_name,img_url, name, piecePrice, lwh,color,textureName, nums, productId,store_id, id);
											list.add(sc);
										}
									}
									Message msg = new Message();
									msg.what = 0;
									msg.obj = list;
									handler.sendMessage(msg);
								}else
								{
									// For an empty cart the progress dialog is closed here and an
									// empty list is still sent as message 0; the non-empty path
									// does not close the dialog.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											PromptManager.closeProgressDialog();
										}
									});
									handler.sendMessage(handler.obtainMessage(0, list));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							PromptManager.showToast(context, "网络异常");
						}
					}
				}
			}
		}).start();
	}

	// 删除购物车的商品
	public void DelShop(String id) {
		// The id is appended to the Del path and sent as a GET; failures and non-200 replies give
		// no message or toast.
		String url = Contacts.HOST + Contacts.Del + id;
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject json=new JSONObject(arg0.result);
				String code=json.getString("code");
				if (code.equals("200")) {
					PromptManager.showToast(context, "删除成功！");
					handler.sendEmptyMessage(101);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			}
		});
	}

}
