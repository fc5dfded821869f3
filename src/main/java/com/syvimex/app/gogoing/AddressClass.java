/*
 * Wraps the server's address-book and region endpoints for one screen. Each call builds a URL from
 * Contacts.HOST plus an endpoint path, sends the request, and reports back through the Handler
 * given to the constructor instead of returning a value. The address list is fetched with a
 * blocking AppClient call on a new thread and parsed into Address beans. Add, update and delete go
 * through one shared xUtils HttpUtils and turn the reply's "code" field into a what value.
 * getAddressList and addAddress read the current user from BaseApplication.id, so it must be set
 * before they are called.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.Address;
import com.syvimex.app.util.AppClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 地址管理的类
 */
public class AddressClass {

	private Context context;
	/**
	 * Receives every result as a Message. The what values differ per method, so the owner must
	 * know which request it made.
	 */
	private Handler handler;
	private AppClient appClient;
	/**
	 * Shared by every method below, so requests from one instance reuse this HttpUtils.
	 */
	private HttpUtils http = new HttpUtils();
	public AddressClass(Context context,Handler handler){
		this.context=context;
		this.handler=handler;
	}
	//获取地址的方法
	public void getAddressList(){
		// The user id is joined directly onto the path. The query asks for page 1 with up to 100
		// rows, and no later page is ever requested.
		final String url=Contacts.HOST+Contacts.UserAddressList+BaseApplication.id+"&page=1&rows=100";
		// The blocking AppClient call runs on a new thread, and results reach callers only through
		// the handler; a failure closes the progress dialog and tells the user.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A new AppClient is made on each call and kept in the field, replacing any
				// earlier one.
				appClient= new AppClient();
				try {
					String jsonResult = appClient.get(url);
					// Stays empty when data is "[]". The empty branch still sends this list so the
					// receiver always gets a List.
					List<Address> adds=new ArrayList<Address>();
					try {
						JSONObject jsons = new JSONObject(jsonResult);
						JSONArray data = jsons.getJSONArray("data");
						// An empty list closes the progress dialog and still sends what=0, so the
						// screen clears and shows its no-address view.
						if(!data.toString().equals("[]")){
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = data.getJSONObject(i);
								Address address = new Address();
								// getString throws if any key is missing, which drops the whole
								// list; the dialog is closed and the user told, as on a network error.
								address.setId(object.getString("id"));
								address.setDeliveryUserName(object.getString("deliveryUserName"));
								address.setPhone(object.getString("phone"));
								address.setProvinceCode(object.getString("provinceCode"));
								address.setProvinceValue(object.getString("provinceValue"));
								address.setCityCode(object.getString("cityCode"));
								address.setCityValue(object.getString("cityValue"));
								address.setCountyCode(object.getString("countyCode"));
								address.setCountyvalue(object.getString("countyvalue"));
								address.setAddress(object.getString("address"));
								address.setPostCode(object.getString("postCode"));
								address.setIfDefault(object.getString("ifDefault"));
								address.setUserId(object.getString("userId"));
								adds.add(address);
							}
							// what=0 with the list in obj. Unlike the empty branch, this path does
							// not close the progress dialog itself.
							Message msg = Message.obtain();
							msg.what= 0;
							msg.obj=adds;
							handler.sendMessage(msg);
						}else{
							PromptManager.closeProgressDialog();
							handler.sendMessage(handler.obtainMessage(0, adds));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						PromptManager.closeProgressDialog();
						PromptManager.showToast(context, "网络异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
					PromptManager.closeProgressDialog();
					PromptManager.showToast(context, "网络异常");
				}
			}
		}).start();
	}
	//增加一条地址的方法
	public void addAddress(String name,String phone,String address,String postcode,String pro,String city, String area, String isdefault){
		String url= Contacts.HOST+Contacts.AddAddress;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", BaseApplication.id);
		params.addBodyParameter("deliveryUserName", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("address", address);
		params.addBodyParameter("postCode", postcode);
		params.addBodyParameter("provinceCode", pro);
		params.addBodyParameter("cityCode", city);
		params.addBodyParameter("countyCode", area);
		params.addBodyParameter("ifDefault", isdefault);
		// The body carries the user id plus every address field. Province, city and county go as
		// codes, not names.
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure gives what=1, the same as a non-200 reply, so the receiver
				// cannot tell the two apart.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					final JSONObject json=new JSONObject(arg0.result);
					// Android's JSONObject.getString coerces a numeric code to text, so both 200
					// and "200" in the reply match below.
					String code=json.getString("code");
					if("200".equals(code)){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or has no "code", sends no message at all.
					e.printStackTrace();
				}
			}
			
		});
	}
	/**
	 * Sends the address id rather than the user id. Reports what=2 on code "200" and what=3 on
	 * anything else, including a network failure or an unreadable reply.
	 */
	public void updateAddress(String addId, String address, String province, String city, String area, String username,
			String tel, String mailcode, String isdefault) {
		 String url= Contacts.HOST+Contacts.UpdateAddress;
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("id", addId);
		 params.addBodyParameter("address", address);
		 params.addBodyParameter("provinceCode", province);
		 params.addBodyParameter("deliveryUserName", username);
		 params.addBodyParameter("phone", tel);
		 params.addBodyParameter("postCode", mailcode);
		 params.addBodyParameter("cityCode", city);
		 params.addBodyParameter("countyCode", area);
		 params.addBodyParameter("ifDefault", isdefault);
		 http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
			 @Override
			public void onFailure(HttpException arg0, String arg1) {
				 handler.sendEmptyMessage(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					final JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					if("200".equals(code)){
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}
			}
			 
		 });
	}
	//删除地址的方法
	public void delAddress(String id){
		// The id is appended straight onto the delete path, and the GET carries no body.
		String url=Contacts.HOST+Contacts.DelAddress+id;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Deletion reports 1 for success and 2 for failure. what=1 therefore means success
				// here but failure in addAddress, and what=2 means failure here but success in
				// updateAddress.
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					final JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					if("200".equals(code)){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
			
		});
	}
	//获取省的方法
	public void sheng(){
		String url= Contacts.HOST+ Contacts.Allprovinces;
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
			}
			
		});
	}
	//获取市的方法
	public void shi(String code){
		// The province code is appended directly to the city endpoint path.
		String url= Contacts.HOST+Contacts.Citys+code;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
			}
			
		});
	}
	//获取县的方法
	public void xian(String code){
		// The city code is appended directly to the county endpoint path.
		String url=Contacts.HOST+Contacts.Areas+code;
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
			}
			
		});
	}
}
