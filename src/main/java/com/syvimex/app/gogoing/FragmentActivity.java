/*
 * Loads promotional activities and their detail links through blocking HttpClientUtil.get calls,
 * so each method returns its result directly. Side signals go to the Handler passed in: what 111
 * after an empty page, and what 2 with a title for the web view.
 */
package com.syvimex.app.gogoing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.FragmentActivityBean;
import com.syvimex.app.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivity {

	/**
	 * Static, so every new instance replaces the client shared by all instances.
	 */
	private static HttpClientUtil util;
	Context context;
	
	public FragmentActivity(Context context){
		this.context=context;
		util = new HttpClientUtil();
	}
	
	/**
	 * 获取活动列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            显示条数
	 * @return
	 */
	public List<FragmentActivityBean> data(String pageNo, String pageSize, final Handler handler) {
		String url = Contacts.HOST + Contacts.FragmentActivity + "page=" + pageNo + "&rows=" + pageSize;
		// A null result skips parsing and returns an empty list, with no toast and no message.
		String result = util.get(url);
		 ArrayList<FragmentActivityBean> list = new ArrayList<FragmentActivityBean>();
		try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// An empty page is detected through its JSON text. The toast and what 111 are
				// posted to run on the handler's thread, and the method still returns an empty
				// list.
				if (jsonArray.toString().equals("[]")) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							PromptManager.showToast(context, "这已经是最后一页了！");
							handler.sendEmptyMessage(111);
						}
					});
					
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						FragmentActivityBean activity = new FragmentActivityBean();
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						activity.setContent(jsonObject2.getString("content"));
						activity.setCreateTime(jsonObject2.getString("createTime"));
						activity.setEndTime(jsonObject2.getString("endTime"));
						activity.setId(jsonObject2.getString("id"));
						activity.setStartTime(jsonObject2.getString("startTime"));
						activity.setStatus(jsonObject2.getString("status"));
						activity.setSubjectImage(BaseApplication.urls+"/"  +  jsonObject2.getString("subjectImage"));
						activity.setTitle(jsonObject2.getString("title"));
						activity.setType(jsonObject2.getString("type"));
						// The server key is the lowercase "localurl".
						activity.setLocalUrl(jsonObject2.getString("localurl"));
						list.add(activity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	
	public String webViewUrl (String id,final Handler handler){
		String url = Contacts.HOST + Contacts.FragmentActivityDetail + "id=" + id;
		String result = util.get(url);
		// Stays "" when the request returns null or parsing fails, and in those cases no title
		// message is sent.
		String resulturl = "";
		try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				JSONObject js = new JSONObject(data);
				resulturl = js.getString("localurl");
				String name = js.getString("title");
				Message msg = new Message();
				msg.what  =2;
				msg.obj = name;
				// what 2 carries the activity title and is sent before the URL is returned.
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resulturl;
		
	}
	
	public String webViewUrl (String id,Boolean isModel, final Handler handler){
		String str = Contacts.HOST + Contacts.FragmentActivityDetail + "id=" + id;
		// In this overload the id argument itself serves as the full URL and is returned
		// unchanged.
		String url = id;
		util.get(url);
		String resulturl = url;
		String name = "活动";
		// The title sent as what 2 depends only on isModel: "模型" when it is true, otherwise "活动".
		if(isModel){	  // 当查询模块信息是修改传给TiTle 显示模块
			name = "模型";
		}
		Message msg = new Message();
		msg.what  =2;
		msg.obj = name;
		handler.sendMessage(msg);
		return resulturl;
		
	}
}
