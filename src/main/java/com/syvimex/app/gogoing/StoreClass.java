/*
 * Loads a store's details and its product page from the server and reports results to the caller's
 * Handler. The caller supplies the Context, Handler and BitmapUtils at construction, and both
 * requests reuse them and one HttpUtils. getStore fills the passed views directly, then sends the
 * background image URL as message what 0. getStoreUi parses the product array into an SD list and
 * sends it as message what 2. Any JSON parse error is only printed, so the Handler gets no message
 * for that response.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.StoreActivity;
import com.syvimex.app.framework.bean.SD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreClass {
	private HttpUtils http=new HttpUtils();
	 private Context context;
	    private Handler handler;
	    private BitmapUtils utils;
	     public  StoreClass(Context c,Handler h, BitmapUtils u) {
	    		this.context=c;
	    		this.handler=h;
	    		this.utils=u;
	    	
	    }
	     /**
	      * Every URL is built from BaseApplication.imageUrl plus "/" plus a server file name. The
	      * store's trustLevel is written into the static StoreActivity.num. The background image
	      * is not shown here: its URL goes to the Handler only after all views have been filled. A
	      * non-200 code leaves the views unchanged and sends nothing.
	      */
	     public void getStore(final ImageView img_logo, final TextView text_store_name, final TextView text_1moon, final TextView text_3moon, final ImageView avatar_Small, final TextView text_realName, final TextView text_about_name) {
	    	 PromptManager.showProgressDialog(context, "正在加载...");
				String outlet_url=Contacts.HOST+Contacts.StoreDetail+BaseApplication.useid;
				http.send(HttpRequest.HttpMethod.GET, outlet_url, new RequestCallBack<String>() {
				
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(context, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							String code=jsonObject.getString("code");
							if(code.equals("200")){
								JSONObject json=new JSONObject(jsonObject.getString("data"));
								String logo=BaseApplication.imageUrl+"/"+json.getString("logo");
								utils.display(img_logo, logo);
								String backgroundImage=BaseApplication.imageUrl+"/"+json.getString("backgroundImage");
			
								String threeMonth=json.getString("threeMonth");
								text_3moon.setText(threeMonth);
								
								String thisMonth=json.getString("thisMonth");
								text_1moon.setText(thisMonth);
								
								String name=json.getString("name");
								text_store_name.setText(name);
								String trustLevel=json.getString("trustLevel");
								// A non-numeric trustLevel throws NumberFormatException, which the
								// JSONException catch below does not handle.
								StoreActivity.num= Integer.parseInt(trustLevel);
								String user=json.getString("user");
								JSONObject js=new JSONObject(user);
								String avatarSmall=BaseApplication.imageUrl+"/"+js.getString("avatarSmall");
								utils.display(avatar_Small, avatarSmall);
								String realName=js.getString("nickName");
								String description=js.getString("description");
								
								text_about_name.setText(description);
								text_realName.setText(realName);

								Message msg=new Message();
								msg.what=0;
								msg.obj=backgroundImage;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
				});
	    	 
	    }
	   

	   	/**
	   	 * The type argument becomes a query parameter name whose value is always "order": page 1,
	   	 * rows 10, type "price" gives "userId=<id>&page=1&rows=10&price=order".
	   	 */
	   	public void getStoreUi(int page, int rows, String type) {
	   		PromptManager.showProgressDialog(context, "正在加载...");
	     	String outlet_url=Contacts.HOST+Contacts.StoreUi+"userId="+BaseApplication.useid+"&page="+page+"&rows="+rows+"&"+type+"="+"order";
	     	http.send(HttpRequest.HttpMethod.GET, outlet_url, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					PromptManager.closeProgressDialog();
					PromptManager.showToast(context, "网络异常");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg0.result);
						String code=jsonObject.getString("code");
						if(code.equals("200")){
							// The list is built in full before it is sent, so one bad element
							// skips the whole page and no message goes out.
							List<SD> list=new ArrayList<SD>();
							  JSONArray jsonArray=jsonObject.getJSONArray("data");
							for(int i=0;i<jsonArray.length();i++)
							{
								JSONObject json=jsonArray.getJSONObject(i);
								String name=json.getString("name");
								String id=json.getString("id");
								JSONArray array2=json.getJSONArray("productImages");
								// Only the first product image is used, and an empty productImages
								// array throws JSONException for the whole response.
								JSONObject object2=array2.getJSONObject(0);
								// Unlike getStore, no "/" is inserted here, so smallImage is
								// appended to imageUrl exactly as the server sends it.
								String image=BaseApplication.imageUrl+object2.getString("smallImage");
								double price=json.getDouble("tatoalPrice");
								// The price goes out as text from Java's double formatting: 12.5
								// becomes "12.5" and 12 becomes "12.0".
								SD sd=new SD(id, image, price+"", name);
								list.add(sd);
							
							}
							  Message msg=new Message();
							  msg.what=2;
							  msg.obj=list;
							  handler.sendMessage(msg);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
			});
	}
}
