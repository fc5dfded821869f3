/*
 * Drives the product detail screen: product info, comments, cart and favourites. getDetail fills
 * the given views directly. It also stores the product's image, texture and size lists, and the
 * owner's userId, in static fields of BaseApplication for other screens to read. The comment
 * loaders turn a page of comments into Comment objects and post them as what=10. AddShop,
 * AddCollect and idCollect make single blocking requests on new threads and report through toasts
 * or a what=1 message.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.syvimex.app.framework.bean.Comment;
import com.syvimex.app.framework.bean.Size;
import com.syvimex.app.framework.bean.Textures;
import com.syvimex.app.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 详情界面的类；
 */
public class DetailClass {

	private HttpUtils http = new HttpUtils();
	private Context context;
	private Handler handler;
	private boolean flag;
	/**
	 * Shared by AddCollect and idCollect. getPinglun and AddShop create their own HttpClientUtil
	 * instead.
	 */
	HttpClientUtil util;
	/**
	 * Loads image URLs into ImageViews for getDetail.
	 */
	private BitmapUtils utils;

	public DetailClass(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		util=new HttpClientUtil();
		utils=new BitmapUtils(context);
	}
	//获取详情界面的信息
	public void getDetail(String id,final ImageView detail_img, final ImageView imageview,final TextView text_name,final TextView text_des, final TextView text_color, 
			final TextView text_price, final TextView text_size,final TextView text_material){
		final String url=Contacts.HOST+Contacts.productDetail+id;
		System.out.println(url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.showToast(context, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					List<String> list_big_imgurl=new ArrayList<String>();
					List<String> list_small_imgurl=new ArrayList<String>();
					JSONObject json=new JSONObject(arg0.result);
					String code=json.getString("code");
					// A non-200 code leaves every view untouched and sends no message.
					if(code.equals("200")){
						String data=json.getString("data");
						JSONObject jsonObject=new JSONObject(data);
						// Records the product's userId globally, overwriting the value from any
						// earlier product.
						BaseApplication.useid=jsonObject.getString("userId");
						JSONArray jsonArray=jsonObject.getJSONArray("productImages");
						//获取图片图片信息
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject2=jsonArray.getJSONObject(i);
							// BaseApplication.imageUrl is joined to each image path with no "/"
							// added, unlike the designer avatars.
							String smallImage=BaseApplication.imageUrl+jsonObject2.getString("smallImage");
							String bigImage=BaseApplication.imageUrl+jsonObject2.getString("bigImage");
							list_big_imgurl.add(bigImage);
							list_small_imgurl.add(smallImage);
						}
						// These static lists are replaced wholesale, so any reader sees the most
						// recently loaded product.
						BaseApplication.list_big_imgurl=list_big_imgurl;
						BaseApplication.list_small_imgurl=list_small_imgurl;
						
						// A product with no images leaves the big image empty.
						if(!list_big_imgurl.isEmpty())
							utils.display(detail_img,BaseApplication.list_big_imgurl.get(0));
						//获取作品描述信息
						final String description=jsonObject.getString("description");
						final String name=jsonObject.getString("name");
						text_name.setText(name);
						text_des.setText(description);
						//获取颜色信息
						JSONArray array=jsonObject.getJSONArray("textures");
						// With no textures, a toast is posted and the method returns. Colour,
						// material, price and size stay unset, the sizes list is not stored, and
						// what=0 is never sent.
						if(array.toString().equals("[]")){
							handler.post(new Runnable() {
								@Override
								public void run() {
									PromptManager.showToast(context, "textures为空");
								}
							});
							return;
						}
						List<Textures> list_textures=new ArrayList<Textures>();
						for(int i=0;i<array.length();i++){
							JSONObject jsonObject2=array.getJSONObject(i);
							String color=jsonObject2.getString("color");
							// A comma-separated colour field such as "red,blue" becomes
							// ["red","blue"].
							String colors[]=color.split(",");
							String textures_id=jsonObject2.getString("id");
							String material=jsonObject2.getString("material");
							String density=jsonObject2.getString("density");
							// Texture images use BaseApplication.urls as their base, not imageUrl.
							String image=BaseApplication.urls+jsonObject2.getString("image");
							Double price=jsonObject2.getDouble("price");
							Textures textures=new Textures(textures_id,colors,image,material,price,density);
							list_textures.add(textures);
						}
						BaseApplication.list_textures=list_textures;
						// The first texture's first colour, its image and its material are shown
						// as the defaults.
						text_color.setText(list_textures.get(0).getColor()[0]);
						utils.display(imageview,list_textures.get(0).getImage());
						text_material.setText(list_textures.get(0).getMaterial());
						List<Size> list_size=new ArrayList<Size>();
						JSONArray array_sizes=jsonObject.getJSONArray("sizes");
						if(array_sizes.toString().equals("[]")){
							handler.post(new Runnable() {
								@Override
								public void run() {
									PromptManager.showToast(context, "array_sizes为空");
								}
							});
							return;
						}
						for(int i=0;i<array_sizes.length();i++){
							JSONObject js=array_sizes.getJSONObject(i);
							String w=js.getString("width");
							String h=js.getString("height");
							String l=js.getString("length");
							String sizeid=js.getString("id");
							// The label lists length, width and height in that order. For example,
							// length 10, width 20 and height 30 give "10*20*30".
							Size size=new Size(sizeid,l+"*"+w+"*"+h,l,w,h);
							list_size.add(size);
						}
						// The displayed price is length × width × height × density × unit price of
						// the first size and first texture. For example, 10×20×30 = 6000, and with
						// density 1.2 and price 0.5 that gives 6000 × 0.6 = 3600.
						double d=Double.parseDouble(list_size.get(0).getL())*Double.parseDouble(list_size.get(0).getW())*Double.parseDouble(list_size.get(0).getH())*(Double.parseDouble(list_textures.get(0).getDensity())*list_textures.get(0).getPrice());
						// The cast truncates toward zero. For example, 3600.9 becomes 3600.
						int f=(int)d;
						// The truncated value is shown in thousands, so 3600 becomes "3.6".
						text_price.setText(f/(double)1000+"");
						text_size.setText(list_size.get(0).getSize());
						BaseApplication.list_size=list_size;
						// what=0 is sent only once every view has been filled and every list
						// stored.
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
	});
		
	}
	//获取评论
		public void getPinglun(final String id,final String rows,final String page){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url=Contacts.HOST+Contacts.Comment+id+"&rows="+rows+"&page="+page;
					// The blocking request runs on this worker thread, so UI work below is posted
					// to the handler.
					String result = new HttpClientUtil().get(url);
					try {
						JSONObject jsono = new JSONObject(result);
						String code=jsono.getString("code");
						if(code.equals("200")){
							List<Comment> list = new ArrayList<Comment>();
							JSONArray array = jsono.getJSONArray("data");
							// The last-page check only applies after page 1. An empty first page
							// still sends what=10 with an empty list.
							if(!page.equals("1")){
								if(array.toString().equals("[]")){
								// Runs on the handler's thread. It sends what=0, closes the dialog
								// and shows a last-page toast in place of what=10.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										handler.sendEmptyMessage(0);
										PromptManager.closeProgressDialog();
										PromptManager.showToast(context, "这已经是最后一页了！");
									}
								});
								return;
								}
							}
							String name=null;
							String content;
							String time ;
							String url1;
							for(int i=0;i<array.length();i++){
								JSONObject json = array.getJSONObject(i);
								 content = json.getString("content");
								 time = json.getString("createTime");
								 String user = json.getString("user");
								// A user field of "{}" marks an anonymous comment. It gets a fixed
								// guest name and an empty avatar URL.
								if(user.equals("{}")){
								  name = "游客";
								  url1="";
								}else {
									JSONObject jsonObject = new JSONObject(user);
									 // The avatar URL is BaseApplication.urls, a "/", and then
									 // avatarSmall.
									 url1=BaseApplication.urls+"/"+jsonObject.getString("avatarSmall");
									 name= jsonObject.getString("nickName");
								}
								Comment comment=new Comment(name, content, time, url1);
								list.add(comment);
							}
							Log.d("list", list.toString());
							Message msg=new Message();
							// what=10 carries the List<Comment> in obj.
							msg.what= 10;
							msg.obj=list;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	//购买时的评论
		public void getBuyPinglun(String id,String rows,String page){
			// Like getPinglun, but sent through the shared HttpUtils with a progress dialog, and
			// anonymous comments are left out.
			PromptManager.showProgressDialog(context, "正在加载...");
			String url=Contacts.HOST+Contacts.Comment+id+"&rows="+rows+"&page="+page;
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// what=0 here means the load ended without a new list, the same value used for
					// an empty later page.
					handler.sendEmptyMessage(0);
					PromptManager.closeProgressDialog();
					PromptManager.showToast(context, "网络异常");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject jsono = new JSONObject(arg0.result);
						String code=jsono.getString("code");
						if(code.equals("200")){
							List<Comment> list = new ArrayList<Comment>();
							JSONArray array = jsono.getJSONArray("data");
							if(!page.equals("1")){
								if(array.toString().equals("[]")){
									handler.sendEmptyMessage(0);
									PromptManager.closeProgressDialog();
									PromptManager.showToast(context, "这已经是最后一页了！");
									return;
								}
							}
							String name;
							String content;
							String time ;
							String url;
							for(int i=0;i<array.length();i++){
								JSONObject json = array.getJSONObject(i);
								 content = json.getString("content");
								 time = json.getString("createTime");
								 String user = json.getString("user");
								// Comments without a user are skipped entirely. A page of only
								// anonymous comments therefore gives an empty list.
								if(user.equals("{}")){
								  continue;
								}else {
									JSONObject jsonObject = new JSONObject(user);
									 url=BaseApplication.urls+"/"+jsonObject.getString("avatarSmall");
									 name= jsonObject.getString("nickName");
								}
								Comment comment=new Comment(name, content, time, url);
								list.add(comment);
							}
							Log.d("list", list.toString());
							Message msg=new Message();
							msg.what= 10;
							msg.obj=list;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}
		//添加到购物车
			public void AddShop(String id,String sizeId,String textureId){
				PromptManager.showProgressDialog(context, "正在加载...");
				// The query carries the product, size and texture ids, a print count fixed at 1,
				// and the current user id.
				String url=Contacts.HOST+Contacts.Add+"productId="+id+"&sizeId="+sizeId+"&textureId="+textureId+"&printNum="+1+"&userId="+BaseApplication.id;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = new HttpClientUtil().get(url);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							// The server's "data" text is shown as the toast on both success and
							// failure.
							final String d = jsonObject.getString("data");
							if(code.equals("200")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										PromptManager.showToast(context, d);
									}
								});
							}else{
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										PromptManager.showToast(context, d);
									}
								});
							}
							PromptManager.closeProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							PromptManager.closeProgressDialog();
							PromptManager.showToast(context, "网络异常");
						}
					}
				}).start();
			}
			//添加收藏
			public void AddCollect(final String param,final String id){
				PromptManager.showProgressDialog(context, "正在加载...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// param is inserted directly after the collect path, ahead of &fId and
						// &userId.
						String url=Contacts.HOST+Contacts.AddCollect+param+"&fId="+id+"&userId="+BaseApplication.id;
						String result = util.get(url);
						try {
							final JSONObject json=new JSONObject(result);
							String code=json.getString("code");
							if(code.equals("200")){
								handler.post(new Runnable() {
									@Override
									public void run() {
										// run() cannot throw a checked exception, so the
										// JSONException from reading "data" is caught inside it.
										try {
											PromptManager.closeProgressDialog();
											PromptManager.showToast(context, json.getString("data"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}else{
								PromptManager.closeProgressDialog();
								// On a non-200 code the reply's "error" field is shown. If that
								// key is missing, the catch below shows the generic toast.
								PromptManager.showToast(context, json.getString("error"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							PromptManager.closeProgressDialog();
							PromptManager.showToast(context, "网络异常");
						}
					}
				}).start();
				
			}
		//判断是否收过藏
			public void idCollect(final String id){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The path is fixed here with type=1 rather than taken from Contacts.
						String url=Contacts.HOST+"/3Dprint-api/api/collect/isCollet?type=1&fId="+id+"&userId="+BaseApplication.id;
						String result = util.get(url);
						try {
							JSONObject json=new JSONObject(result);
							if(json.getString("code").equals("200")){
								// what=1 is sent only when "data" exactly equals the marker string
								// compared here. Any other reply, or a failure, sends nothing.
								if(json.getString("data").equals("已收藏!"))
									handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}	
}
