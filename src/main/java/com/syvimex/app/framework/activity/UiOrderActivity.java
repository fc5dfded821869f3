/*
 * Shows the user's orders as rows in a LinearLayout, each row with its goods nested inside. Each
 * onStart clears the rows, and GetOrderList fetches the orders on a worker thread through
 * AppClient. It parses each order and its shoppingCart into MyOrder and GoodsInOrder objects and
 * posts the finished list as message 0. The handler stores the list in myOrders, and getListView
 * inflates one row per order, sizes its goods area and wires a tap that opens
 * UiOrderDetailActivity with the order id. Any exception during the fetch or parse drops the whole
 * result and shows a network-error toast.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.GoodsInOrder;
import com.syvimex.app.framework.bean.MyOrder;
import com.syvimex.app.util.AppClient;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiOrderActivity extends BaseActivity {
	private ImageView img_finish;
	private LinearLayout orderList;
	/**
	 * Created in dealLogicBeforeInitView, so it exists before getListView uses it to load product
	 * images.
	 */
	private BitmapUtils utils;
	private List<MyOrder> myOrders ;
	/**
	 * Message 0 carries the orders the worker thread loaded. The views are then built here on the
	 * main thread, in place of any rows an earlier load left.
	 */
	Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				myOrders = (List<MyOrder>) msg.obj;
				orderList.removeAllViews();
				getListView();
				PromptManager.closeProgressDialog();
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_order);
	}

	@Override
	public void dealLogicBeforeInitView() {
		utils = new BitmapUtils(this);
	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		TextView text = (TextView)findViewById(R.id.text); 
		text.setText("我的订单");
		orderList = (LinearLayout) findViewById(R.id.order_listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		//设置事件监听
		img_finish.setOnClickListener(this);
			
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the old rows as soon as the screen starts; if the load then fails, the list stays
		// empty.
		orderList.removeAllViews();
		GetOrderList();
	}
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		// 图片
		case R.id.img:
			finish();
			break;
		}
	}
	
	public void getListView(){
		
				for (int i = 0; i < myOrders.size(); i++) {
					// The click listener reads myOrders at click time with this captured index.
					final int position = i;
					View view = View.inflate(UiOrderActivity.this,R.layout.item_order, null);
					TextView ordernum = (TextView) view.findViewById(R.id.item_order_ordernum);
					TextView state = (TextView) view.findViewById(R.id.item_order_state);
					TextView time = (TextView) view.findViewById(R.id.item_order_time);
					TextView all = (TextView) view.findViewById(R.id.item_order_all);
					LinearLayout goodsView = (LinearLayout) view.findViewById(R.id.item_order_goods);

					// createTime is parsed as epoch milliseconds from a string; a non-numeric
					// value throws NumberFormatException here on the main thread.
					Date date = new Date(Long.parseLong(myOrders.get(i).getCreateTime()));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					time.setText(format.format(date));
					ordernum.setText("订单号: "+ myOrders.get(i).getOrderCode());
					String statte = myOrders.get(i).getStatus();
					// Status codes "1" to "6" map to labels; any other value leaves the state view
					// with its layout default text.
					if("1".equals(statte))
					{
						state.setText("待付款");
					}else if("2".equals(statte))
					{
						state.setText("已付款");
					}else if("3".equals(statte))
					{
						state.setText("打印中");
					}else if("4".equals(statte))
					{
						state.setText("打印完成");
					}else if("5".equals(statte))
					{
						state.setText("已发货");
					}else if("6".equals(statte))
					{
						state.setText("结束");
					}
					all.setText("合计 : " + myOrders.get(i).getPrice());
					List<GoodsInOrder> shoppingCart = myOrders.get(i).getShoppingCart();
					for (int j = 0; j < shoppingCart.size(); j++) {
						View goodsIn1 = View.inflate(UiOrderActivity.this,R.layout.item_orderinn, null);
						TextView name = (TextView) goodsIn1.findViewById(R.id.orderinn_name);
						ImageView orderinn_img = (ImageView) goodsIn1.findViewById(R.id.orderinn_img);
						TextView price = (TextView) goodsIn1.findViewById(R.id.orderinn_price);
						TextView dir = (TextView) goodsIn1.findViewById(R.id.orderinn_dir);
						TextView num = (TextView) goodsIn1.findViewById(R.id.orderinn_num);
						GoodsInOrder goodsInOrder = shoppingCart.get(j);
						// BitmapUtils loads the image into the view in the background, so the row
						// is added before the picture appears.
						utils.display(orderinn_img, goodsInOrder.getTextureImage());
						name.setText(shoppingCart.get(j).getProductName());
						price.setText("￥" + shoppingCart.get(j).getPrice());
						dir.setText("尺寸:" + shoppingCart.get(j).getLength() + "*" + shoppingCart.get(j).getWidth() + "*" + shoppingCart.get(j).getHeight() + ";颜色:" + shoppingCart.get(j).getColor()+ ";材质:" + shoppingCart.get(j).getMaterial());
						num.setText("数量:" + shoppingCart.get(j).getPrintNum());
						goodsView.addView(goodsIn1);
					}
					// 每个商品条目高 90dp，按商品数量设置容器高度
					float scale = getResources().getDisplayMetrics().density;
					// Converts 90dp to pixels. For example, density 2.0 gives 180.5, the int cast
					// makes it 180, and with 3 goods the area is 540 px tall; with no goods the
					// height is 0.
					float goodinnH = 90 * scale + 0.5f; 
					int goodNumS = shoppingCart.size();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)goodinnH * goodNumS);

					goodsView.setLayoutParams(lp);
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UiOrderActivity.this,UiOrderDetailActivity.class);
							intent.putExtra("orderid", myOrders.get(position).getId());
							startActivity(intent);
						}
					});

					orderList.addView(view);
					
				}
	}
	
	/**
	 * 获取订单列表
	 */
	private void GetOrderList(){
		// Shown on the calling thread; it is closed either by message 0 or in the catch block
		// below.
		PromptManager.showProgressDialog(this, "正在刷新...");
		final String url = Contacts.HOST + Contacts.MyorderList + BaseApplication.id;
		new Thread(new  Runnable() {

			@Override
			public void run() {
				AppClient appClient = new AppClient();
				try {
					// Each load fills a list of its own. It is handed over with message 0, once
					// every order has been added.
					List<MyOrder> orders = new ArrayList<MyOrder>();
					String res = appClient.get(url);
					JSONObject json = new JSONObject(res);
					JSONArray jArray = json.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						MyOrder myOrder = new MyOrder();
						JSONObject orderJson = jArray.getJSONObject(i);
						myOrder.setCreateTime(orderJson.getString("createTime"));
						myOrder.setId(orderJson.getString("id"));
						myOrder.setOrderCode(orderJson.getString("orderCode"));
						myOrder.setPrice(orderJson.getString("price"));
						myOrder.setStatus(orderJson.getString("status"));
						myOrder.setUserId(orderJson.getString("userId"));
						JSONArray goodsJsonsArray = orderJson.getJSONArray("shoppingCart");
						List<GoodsInOrder> myGoods = new ArrayList<GoodsInOrder>();
						for (int j = 0; j < goodsJsonsArray.length(); j++) {
							JSONObject goodJson = goodsJsonsArray.getJSONObject(j);
							JSONObject texture = goodJson.getJSONObject("texture");
							
							GoodsInOrder goodsInOrder = new GoodsInOrder();
							goodsInOrder.setColor(texture.getString("color"));
							// height, length and width each default to "10" when the key is
							// missing or holds JSON null.
							String height = "10";
							if(!goodJson.isNull("height")){
								height = goodJson.getString("height");
							}
							goodsInOrder.setHeight(height);
							goodsInOrder.setId(goodJson.getString("id"));
							String length = "10";
							if(!goodJson.isNull("length")){
								length = goodJson.getString("length");
							}
							goodsInOrder.setLength(length);
							goodsInOrder.setMaterial(texture.getString("material"));
							goodsInOrder.setPrintNum(goodJson.getString("printNum"));
							// The product field is read as text and parsed again as its own
							// JSONObject.
							String string = goodJson.getString("product");
							JSONObject jsonObject = new JSONObject(string);
							// realPrice is read as a double and converted to text, so 12 becomes
							// "12.0" and 12.5 becomes "12.5".
							goodsInOrder.setPrice(goodJson.getDouble("realPrice") + "");
							goodsInOrder.setProductName(jsonObject.getString("name"));
							JSONArray array = jsonObject.getJSONArray("productImages");
							// Only the first product image is used; an empty productImages array
							// throws and aborts the whole load.
							JSONObject object = array.getJSONObject(0);
							goodsInOrder.setTextureImage(BaseApplication.imageUrl + "/" + object.getString("bigImage"));
							String width = "10";
							if(!goodJson.isNull("width")){
								width = goodJson.getString("width");
							}
							
							goodsInOrder.setWidth(width);
							myGoods.add(goodsInOrder);
						}
						myOrder.setShoppingCart(myGoods);
						orders.add(myOrder);
					}
					
					mHandler.sendMessage(mHandler.obtainMessage(0, orders));
				} catch (Exception e) {
					e.printStackTrace();
					// If any order fails to parse, no message is posted, so no order from this
					// load is shown.
					PromptManager.closeProgressDialog();
					PromptManager.showToast(UiOrderActivity.this, "网络异常");
				} 
			}
		}).start();
			
	}
}
