/*
 * Loads one page of designers from the server and hands them to a Handler. It shows a progress
 * dialog and sends a GET through xUtils. It then parses data.list into HotDesigner objects built
 * from id, avatar URL and nickname, and posts them as what=0. what=1 marks the end of each load
 * attempt, whether it succeeded or failed.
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
import com.syvimex.app.framework.bean.HotDesigner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设计师的类
 */
public class DesignerClass {

	private Context context;
	private Handler handler;
	private HttpUtils http = new HttpUtils();

	public DesignerClass(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}
	/**
	 * page and row are appended to the query as given. A progress dialog is shown first; a network
	 * failure or an unreadable reply closes it with a toast.
	 */
	public void HotDesigner(int page,String row){
		PromptManager.showProgressDialog(context, "正在加载...");
		// For example, page=2 and row "10" give ...HotDesigner + "page=2&rows=10".
		String url = Contacts.HOST + Contacts.HotDesigner + "page="+page +"&"+"rows="+row;
		System.out.println(url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(context, "网络异常");
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					List<HotDesigner> list=new ArrayList<HotDesigner>();
					JSONObject jsons = new JSONObject(arg0.result);
					JSONObject json=jsons.getJSONObject("data");
					JSONArray data=json.getJSONArray("list");
					if(!data.toString().equals("[]")){
						for(int i=0;i<data.length();i++){
							JSONObject object=data.getJSONObject(i);
							// The avatar URL is BaseApplication.imageUrl, a "/" separator, and
							// then avatarSmall.
							String url=BaseApplication.imageUrl+"/"+object.getString("avatarSmall");
							String id=object.getString("id");
							String realName=object.getString("nickName");
							HotDesigner hd=new HotDesigner(id,url,realName);
							list.add(hd);
						}
						// Only a non-empty page produces what=0, and this branch leaves the
						// progress dialog open.
						Message msg=new Message();
						msg.what= 0;
						msg.obj=list;
						handler.sendMessage(msg);
					}else{
						PromptManager.showToast(context, "当前已经是最后一页！");
						PromptManager.closeProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PromptManager.closeProgressDialog();
					PromptManager.showToast(context, "数据异常");
				}finally{
					// Runs after every parsed or unparsed reply. A successful page therefore
					// reaches the handler as what=0 followed by what=1.
					handler.sendEmptyMessage(1);
				}
			}

		});
	}
}
