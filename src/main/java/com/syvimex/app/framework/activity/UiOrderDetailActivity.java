/*
 * Shows one order's details. getData builds a URL from the "orderid" extra, fetches the order on a
 * worker thread, stores its header fields in the activity's fields and its items in myGoods, then
 * sends message 0. mHandler handles that message by filling the views, working out topay and
 * picking which buttons show from status. The pay button sends topay and orderCode to the payment
 * screen. The cancel button runs CanselOrder, which uses the parsed id and answers with message 1
 * (toast, then close) or message 2 (toast only).
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.alipay.PayDemoActivity;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.GoodsInOrder;
import com.syvimex.app.util.AppClient;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为用户订单的详情页面
 */
public class UiOrderDetailActivity extends BaseActivity {
	private ImageView img_finish;
	private TextView order_detail_ordernum, order_detail_time,
			order_detail_gocomment;
	private TextView order_detail_name, order_detail_phone,
			order_detail_address;
	private TextView order_detail_allpay, order_detail_jifen,
			order_detail_topay, order_detail_complete;
	private LinearLayout goodsView;
	private String orderid;
	private String address, deliveryUserName, phone;
	/**
	 * Set from the response's "data" object in getData; they stay null until a load succeeds, so
	 * the click handlers that read them only have values after that.
	 */
	private String id, integral, isIntegral, orderCode, price, status,
			userId, time, topay;
	private BitmapUtils utils;
	/**
	 * One entry per "shoppingCart" element, appended in response order by getData and turned into
	 * rows by AddGoodsView.
	 */
	private List<GoodsInOrder> myGoods = new ArrayList<GoodsInOrder>();
	private Button order_detail_pay_or_zhuijia, order_detail_cansel;
	private String usesIntegral = "";

	/**
	 * Defaults for keys the response may leave out or set to null: with isIntegral "" the handler
	 * shows 0 points and topay equals price.
	 */
	public UiOrderDetailActivity() {
		super();
		integral = "0";
		isIntegral = "";
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_order_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		utils = new BitmapUtils(UiOrderDetailActivity.this);
	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		((TextView) findViewById(R.id.text)).setText("订单详情");
		order_detail_gocomment = (TextView) findViewById(R.id.order_detail_gocomment);
		order_detail_ordernum = (TextView) findViewById(R.id.order_detail_ordernum);
		order_detail_time = (TextView) findViewById(R.id.order_detail_time);
		order_detail_name = (TextView) findViewById(R.id.order_detail_name);
		order_detail_phone = (TextView) findViewById(R.id.order_detail_phone);
		order_detail_address = (TextView) findViewById(R.id.order_detail_address);
		order_detail_allpay = (TextView) findViewById(R.id.order_detail_allpay);
		order_detail_jifen = (TextView) findViewById(R.id.order_detail_jifen);
		order_detail_topay = (TextView) findViewById(R.id.order_detail_topay);
		goodsView = (LinearLayout) findViewById(R.id.order_detail_goods);
		order_detail_complete = (TextView) findViewById(R.id.order_detail_complete);
		order_detail_pay_or_zhuijia = (Button) findViewById(R.id.order_detail_pay_or_zhuijia);
		order_detail_cansel = (Button) findViewById(R.id.order_detail_cansel);
		// 查询订单时使用的参数id
		orderid = getIntent().getStringExtra("orderid");
		getData();
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		order_detail_gocomment.setOnClickListener(this);
		order_detail_cansel.setOnClickListener(this);
		order_detail_pay_or_zhuijia.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.order_detail_gocomment:
			// 跳转至订单评价页面
			Intent intent = new Intent(this, UiCommentActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.order_detail_pay_or_zhuijia:
			// 调用支付页面
			Intent payIntent = new Intent(this, PayDemoActivity.class);
			// The amount passed is topay, the price minus points shown in order_detail_topay.
			payIntent.putExtra("name", "3D打印");
			payIntent.putExtra("disc", "3D打印");
			payIntent.putExtra("prise", topay);
			payIntent.putExtra("orderid", orderCode);
			startActivity(payIntent);
			break;
		case R.id.order_detail_cansel:
			CanselOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取订单详情数据
	 */
	private void getData() {
		// The order id is appended directly after the detail path, with no separator or encoding
		// added here.
		final String url = Contacts.HOST + Contacts.MyorderDetail + orderid;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				AppClient appClient = new AppClient();
				// Runs off the main thread. Any parse or network error is printed and told to the
				// user, and no message is sent, so the page keeps its layout defaults.
				try {
					String res = appClient.get(url);
					JSONObject json = new JSONObject(res);
					JSONObject data = json.getJSONObject("data");
					// Kept as text here; the handler later parses it as epoch milliseconds.
					time = data.getString("createTime");
					id = data.getString("id");
					// isNull is true both for an absent key and for JSON null, so either case
					// keeps the field's current value.
					if (!data.isNull("integral")) {
						integral = data.getString("integral");
					}
					if (!data.isNull("isIntegral")) {
						isIntegral = data.getString("isIntegral");
					}
					orderCode = data.getString("orderCode");
					price = data.getString("price");
					status = data.getString("status");
					userId = data.getString("userId");
					if (!data.isNull("usesIntegral")) {
						usesIntegral = data.getString("usesIntegral");
					}
					// deliveryAddress and shoppingCart are required: getJSONObject and
					// getJSONArray throw if they are absent, and the catch below then drops the
					// whole load.
					JSONObject addressJson = data
							.getJSONObject("deliveryAddress");
					address = addressJson.getString("address");
					deliveryUserName = addressJson.getString("deliveryUserName");
					phone = addressJson.getString("phone");

					JSONArray goodsJsonsArray = data
							.getJSONArray("shoppingCart");

					for (int i = 0; i < goodsJsonsArray.length(); i++) {
						JSONObject goodJson = goodsJsonsArray.getJSONObject(i);
						JSONObject texture = goodJson.getJSONObject("texture");
						GoodsInOrder good = new GoodsInOrder();
						// 商品订单表中该商品对象的属性
						good.setColor(texture.getString("color"));
						// Length, width and height each fall back to "10" when absent or null.
						String height = "10";
						if (!goodJson.isNull("height")) {
							height = goodJson.getString("height");
						}
						good.setHeight(height);
						good.setId(goodJson.getString("id"));
						String length = "10";
						if (!goodJson.isNull("length")) {
							length = goodJson.getString("length");
						}
						good.setLength(length);
						good.setMaterial(texture.getString("material"));
						good.setPrintNum(goodJson.getString("printNum"));
						// "product" holds JSON inside a string, so it is parsed a second time to
						// read the name and images.
						String productString = goodJson.getString("product");
						JSONObject jsonObject = new JSONObject(productString);
						// Goes through double and string concatenation, so a whole price such as
						// 12 is stored as "12.0".
						good.setPrice(goodJson.getDouble("realPrice") + "");
						good.setProductName(jsonObject.getString("name"));

						JSONArray array = jsonObject.getJSONArray("productImages");
						// Only the first product image is used; an empty array throws, and the
						// whole order fails to load.
						JSONObject productImage = array.getJSONObject(0);
						good.setTextureImage(BaseApplication.imageUrl + "/"
								+productImage.getString("bigImage"));
						String width = "10";
						if (!goodJson.isNull("width")) {
							width = goodJson.getString("width");
						}
						good.setWidth(width);
						myGoods.add(good);
					}
					// Sent only after every item has parsed, so the handler never sees a partly
					// filled order.
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("网络异常");
				}
			}
		});
		thread.start();
	}

	/**
	 * Created without a Looper argument, so it runs messages on the thread that creates the
	 * activity. What 0 comes from getData, and 1 and 2 come from CanselOrder.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				AddGoodsView();
				order_detail_ordernum.setText("订单号 : " + orderCode);
				// The creation time is read as milliseconds and shown as a date in the default
				// time zone; "0" would show 1970-01-01 in UTC. A value that is not a number throws
				// NumberFormatException here, and nothing in this method catches it.
				Date date = new Date(Long.parseLong(time));
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				order_detail_time.setText(dateFormat.format(date));
				order_detail_name.setText(deliveryUserName);
				order_detail_phone.setText(phone);
				order_detail_address.setText(address);
				order_detail_allpay.setText("￥" + price);
				// Points are subtracted only when isIntegral is exactly "1"; any other value
				// charges the full price.
				if ("1".equals(isIntegral)) {
					order_detail_jifen.setText(integral);
					// Decimal strings, one point per yuan: price "100.5" with integral "20"
					// shows ￥80.5.
					topay = new BigDecimal(price).subtract(
							new BigDecimal(integral)).toPlainString();
				} else {
					order_detail_jifen.setText("0");
					topay = price;
				}
				order_detail_topay.setText("￥" + topay);
				// 状态为1时显示取消按钮并隐藏评价，否则隐藏支付按钮
				if ("1".equals(status)) {
					order_detail_cansel.setVisibility(View.VISIBLE);
					order_detail_gocomment.setVisibility(View.GONE);
				} else {
					// Every status other than "1", including "6", lands here, so a completed order
					// shows the completion mark and no pay button.
					order_detail_pay_or_zhuijia.setVisibility(View.GONE);
				}

				// 状态为6时显示完成标识
				if ("6".equals(status)) {
					order_detail_complete.setVisibility(View.VISIBLE);
				}
				break;

			case 1:
				Toast.makeText(UiOrderDetailActivity.this, "订单已取消.", Toast.LENGTH_SHORT).show();
				finish();
				break;

			case 2:
				Toast.makeText(UiOrderDetailActivity.this, "订单取消失败...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 将商品信息添加到订单详情页面中去
	 */
	private void AddGoodsView() {
		for (int i = 0; i < myGoods.size(); i++) {
			// Inflates one row per item and adds it to goodsView in list order.
			View item = View.inflate(this, R.layout.item_orderinn, null);
			TextView name = (TextView) item.findViewById(R.id.orderinn_name);
			TextView price = (TextView) item.findViewById(R.id.orderinn_price);
			TextView dir = (TextView) item.findViewById(R.id.orderinn_dir);
			TextView num = (TextView) item.findViewById(R.id.orderinn_num);
			ImageView orderinn_img = (ImageView) item
					.findViewById(R.id.orderinn_img);
			// BitmapUtils loads the image URL built in getData into this row's ImageView.
			utils.display(orderinn_img, myGoods.get(i).getTextureImage());
			name.setText(myGoods.get(i).getProductName());
			price.setText("￥" + myGoods.get(i).getPrice());
			// For length 10, width 20 and height 30 the row reads "尺寸:10*20*30;颜色:…;材质:…".
			dir.setText("尺寸:" + myGoods.get(i).getLength() + "*"
					+ myGoods.get(i).getWidth() + "*"
					+ myGoods.get(i).getHeight() + ";颜色:"
					+ myGoods.get(i).getColor() + ";材质:"
					+ myGoods.get(i).getMaterial());
			num.setText("数量:" + myGoods.get(i).getPrintNum());
			goodsView.addView(item);
		}
	}

	/**
	 * 取消订单
	 */
	private void CanselOrder() {
		// Cancelling uses the order id, which is set only after getData() has parsed the response.
		final String url = Contacts.HOST + Contacts.CanselDetail + id;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				AppClient appClient = new AppClient();
				try {
					String res = appClient.get(url);
					JSONObject json = new JSONObject(res);
					// getString also turns a numeric 200 into "200", so the check below works
					// whether the code comes back as a number or as text.
					String code =json.getString("code");
					// Only code "200" closes the page; any other code, a parse or a network error
					// reports the failure.
					if("200".equals(code)){
					mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		});
		thread.start();
	}
}
