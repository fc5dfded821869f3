/*
 * Shows the user's saved products and lets them remove one. `getList` fetches the first page
 * through xUtils, builds `Collect` rows with a computed price, and sends them to `handler` as
 * message 10, which installs the adapter and opens `UIDetailActivity` on a tap. A long press
 * stores the row in `index` and shows a confirm dialog. Confirming runs `AddCollect` on a worker
 * thread, and a reply code of "200" removes that row on the main thread. Pulling to refresh or to
 * load more only sends message 0 after three seconds, which ends the spinners without fetching
 * anything.
 */
package com.syvimex.app.framework.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.adapter.CollectAdapter;
import com.syvimex.app.framework.bean.Collect;
import com.syvimex.app.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏界面
 */
public class UiCollectionActivity extends BaseActivity {


    //头部
    private ImageView img_finish;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    /**
     * Replaced by each message 10, and read by the tap handler, the dialog and `AddCollect`, so
     * those only work once the list has arrived.
     */
    List<Collect> collects;
    CollectAdapter collectAdapter;
    HttpUtils http;
    /**
     * Message 0 ends both the refresh and the load-more indicators. Message 10 carries the parsed
     * list, and only `getList` sends it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    break;
                case 10:
                    collects = (List<Collect>) msg.obj;
                    collectAdapter = new CollectAdapter(collects,UiCollectionActivity.this);
                    listView.setAdapter(collectAdapter);
                    //点击条目，跳转到详情页面
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            startActivity(new Intent(UiCollectionActivity.this, UIDetailActivity.class).putExtra("id", collects.get(i).getProductid()));
                        }
                    });
                    break;
            }
        }

        ;
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_collection);
    }

    @Override
    public void dealLogicBeforeInitView() {
    	 http = new HttpUtils();
    }

    @Override
    public void initView() {
        img_finish = (ImageView) findViewById(R.id.img);
        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText("我的收藏");
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        listView = (ListView) findViewById(R.id.content_view);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Schedules the end of the spinner after 3000 ms; no request is made, so the list
                // is not reloaded.
                handler.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        });
    }

    @Override
    public void dealLogicAfterInitView() {
        img_finish.setOnClickListener(this);
        getList();
        //取消收藏
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The row is saved before the dialog opens, because AddCollect takes
				// collects.get(index) as the row to remove. The position argument is used only to
				// build the request id.
				index = arg2;
				showCancelCollectDialog(UiCollectionActivity.this,arg2);
				return true;
			}
		});

    }
    /**
     * Written on each long press and read by `AddCollect` when the user confirms.
     */
    private int index;//用于记录或的当前点击的位置
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.img:
                finish();
                break;
            default:
                break;
        }

    }
    private void showCancelCollectDialog(Context context, final int position) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setIcon(R.drawable.thehomepage_logo).setMessage("取消收藏")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The product id, not the collection record id, is sent as fId in the
						// delete request.
						AddCollect(collects.get(position).getProductid());
					}
				})
				.setNegativeButton("取消", null).show();
	}
	public void AddCollect(final String id)
	{
		// The request runs off the main thread. The list change is posted to the handler so it
		// runs on the main thread, and removes the row confirmed now, whatever is pressed later.
		final Collect row = collects.get(index);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// type=1 and the current user id go along with the product id; the reply must
				// carry both "code" and "data".
				String urll =Contacts.HOST+Contacts.AddCollect+"del?type=1"
						+"&fId="+id+"&userId="+ BaseApplication.id;
				String s = new HttpClientUtil().get(urll);
				try {
					JSONObject json = new JSONObject(s);
					String code = json.getString("code");
					// "data" is read before the code is checked, so a reply without it throws and
					// ends in the "网络异常" toast even when the code is "200".
					final String string = json.getString("data");
					// Only code "200" removes the row. Any other code leaves the list as it is and
					// shows no message; a network or JSON error is told to the user.
					if(code.equals("200"))
					{
						handler.post(new Runnable() {
							@Override
							public void run() {
								showToast(string);
								collects.remove(row);
								collectAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("网络异常");
				}
			}
		}).start();
	}
	/**
	 * Holds the last list request URL; `getList` overwrites it each time.
	 */
	String url = "";
    private void getList() {
        // The request always asks for page 1 with 10 rows, so at most the server's first page is
        // shown.
        url = Contacts.HOST+"/3Dprint-api/api/collect/list?userId="+ BaseApplication.id+"&page=1&rows=10";
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A code other than "200" sends no message, leaving the list unset and
							// showing nothing to the user.
							if(jsonObject.getString("code").equals("200")){
								JSONArray data = jsonObject.getJSONArray("data");
								List<Collect> list = new ArrayList<>();
								for (int i = 0; i < data.length(); i++) {
									JSONObject jo = data.getJSONObject(i);
									String id = jo.getString("id");
									String product = jo.getString("product");
									// Reading "product" as a string and parsing it again accepts
									// it both as a nested object and as JSON text.
									JSONObject js = new JSONObject(product);
									String color = js.getString("color");
									String name = js.getString("name");
									String density = js.getString("density");
									String productid = js.getString("id");
									String price = js.getString("texturePrice");
									String height = js.getString("height");
									String length = js.getString("length");
									String width = js.getString("width");
									// The image path from the reply is joined to the base image
									// URL with a "/" between them.
									String image = BaseApplication.imageUrl + "/" + js.getString("textureImage");
									// Built from the raw strings for display, for example
									// "10*20*5".
									String lwh = length+"*"+width+"*"+height;
									// Example: 10*20*5 = 1000, then 1000*1.2 density*0.5
									// price/1000 = 0.6, giving "0.6". The dimensions may be
									// decimals; a value that is no number drops the list like
									// a JSON error.
									String price1 = (Double.parseDouble(length)*Double.parseDouble(width)*Double.parseDouble(height)*Double.parseDouble(density)*Double.parseDouble(price))/1000+"";
									
									// Constructor order is collection record id, product id, image
									// URL, name, computed price, color, then the dimension text.
									Collect collect = new Collect(id, productid, image, name, price1, color, lwh);
									list.add(collect);
								}
								Message msg = new Message();
								msg.what = 10;
								msg.obj = list;
								handler.sendMessage(msg);
								
							}
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request leaves any current list in place and does not retry; a
						// new fetch only happens when this screen is opened again.
						showToast("网络异常");
					}
				});

    }

}
