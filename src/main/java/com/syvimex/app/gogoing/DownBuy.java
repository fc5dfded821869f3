/*
 * Loads the current user's checkout defaults and submits orders over HTTP, using the static user
 * id, location and selection ids held in BaseApplication. Downbuy fetches the saved delivery
 * address, the last print site and the user's points. It fills the given views and stores the
 * address and print-site ids in BaseApplication only when those ids are still empty. DingDan reads
 * the same two ids back into the order request, so it depends on Downbuy, or other code, having
 * set them first. Results reach the caller's Handler as messages: what 0 carries the points and
 * what 12 the order code.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class DownBuy {

	private Handler handler;
	private Context context;
	/**
	 * One HttpUtils per instance, shared by both request methods.
	 */
	private HttpUtils http = new HttpUtils();

	public DownBuy(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

	}

	public void Downbuy(final TextView new_address, final RelativeLayout address,
			final TextView t_print_name, final TextView t_print_phone,
			final TextView t_print_address, final TextView user_name,
			final TextView user_phone, final TextView user_address) {
		String url = Contacts.HOST + Contacts.DownBuy + "userId="
				+ BaseApplication.id + "&lng="
				+ BaseApplication.longitude + "&lat="
				+ BaseApplication.latitude;
		// On a transport failure only a toast is shown; no message reaches the handler, so a
		// caller waiting for what 0 gets nothing.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {
					JSONObject json1 = new JSONObject(arg0.result);
					String code = json1.getString("code");
					// Any code other than "200" ends the callback silently, with no views touched
					// and no message sent.
					if (code.equals("200")) {
						JSONObject jsonObject = new JSONObject(
								json1.getString("data"));
						String deliveryAddress = jsonObject
								.getString("deliveryAddress");
						int integral = jsonObject.getInt("integral");
						// The server sends a missing address as the literal text "{}", so the "new
						// address" prompt is shown in place of the address block.
						if (deliveryAddress.equals("{}")) {
							new_address.setVisibility(View.VISIBLE);
							address.setVisibility(View.GONE);
						} else {
							address.setVisibility(View.VISIBLE);
							new_address.setVisibility(View.GONE);
							JSONObject jt = new JSONObject(deliveryAddress);
							String name = jt.getString("deliveryUserName");
							String phone = jt.getString("phone");
							String address1 = jt.getString("address");
							String provinceValue = jt
									.getString("provinceValue");
							String cityValue = jt.getString("cityValue");
							String countyvalue = jt.getString("countyvalue");
							String id = jt.getString("id");
							// The address is copied into the views only while no address id is
							// stored. A later response never overwrites an address already chosen,
							// though the block above is still made visible.
							if (BaseApplication.address_id.equals("")) {
								BaseApplication.address_id = id;
								user_name.setText(name);
								user_phone.setText(phone);
								user_address.setText(provinceValue + "," + cityValue + "," + countyvalue + "," + address1);
							}
						}
						// printSiteHistory and its nested printSite must both be present. If
						// either key is missing, getString throws, the catch below swallows it,
						// and the points message is never sent.
						String printSiteHistory = jsonObject.getString("printSiteHistory");
						JSONObject js = new JSONObject(printSiteHistory);
						String printSite = js.getString("printSite");
						JSONObject jj = new JSONObject(printSite);
						String dy_id = jj.getString("id");
						if (BaseApplication.dy_id.equals("")) {
							BaseApplication.dy_id = dy_id;
							String print_name = jj.getString("name");
							t_print_name.setText(print_name+"");
							String print_phone = jj.getString("phone");
							t_print_phone.setText(print_phone+"");
							String print_address = jj.getString("address");
							t_print_address.setText(print_address+"");
						}
						// The points value is boxed into msg.obj as an Integer, and the message is
						// sent only after both the address and print-site parsing succeed.
						Message msg = new Message();
						msg.what = 0;
						msg.obj = integral;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void DingDan(String id, double price, String type) {
		// The order id is appended directly after the DingDan path. The type argument, not price,
		// is sent as the integral parameter.
		String url = Contacts.HOST + Contacts.DingDan + id + "&userId="
				+ BaseApplication.id + "&printSiteId=" + BaseApplication.dy_id
				+ "&addressId=" + BaseApplication.address_id + "&integral="
				+ type;
		System.out.println();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("----------" + arg1);
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						String data = jsonObject.getString("data");
						JSONObject jt = new JSONObject(data);
						String orderCode = jt.getString("orderCode");

						Message msg = new Message();
						// what 12 carries the order code as a String. A non-200 reply or a parse
						// error sends nothing.
						msg.what = 12;
						msg.obj = orderCode;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
