/*
 * Shows the order confirmation screen: the cart list, delivery address, points and total price,
 * and places the order. DownBuy loads the address views in onStart and posts message 0 with the
 * available points, after which the handler reads the cart from BaseApplication.list_ok, sums
 * prices and quantities and fills the list. The buy button works out the amount, with or without
 * the points deduction, and calls DingDan; message 12 then brings the order code and opens
 * PayDemoActivity. onDestroy clears the address ids held in BaseApplication.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.ScListView;
import com.syvimex.app.alipay.PayDemoActivity;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.adapter.DownAdapter;
import com.syvimex.app.framework.bean.ShopCar;
import com.syvimex.app.gogoing.DownBuy;

import java.util.List;

public class UiDownBuyActivity extends BaseActivity {
	private ImageView img;
	public static TextView user_name ;
	public static TextView user_phone ;
	public static TextView user_address ;
	private TextView text_view;
	private TextView text_num_all;
	private CheckBox cb;
	private Button button1;
	public static TextView text_print_name ;
	public static TextView text_print_phone ;
	public static TextView text_print_address ;
	private RelativeLayout address;
	private DownBuy db;
	private ScListView lv;
	private TextView text_serach,new_address;
	private TextView textView1;
	private String id;
	private List<ShopCar> list = null;
	/**
	 * Goods total in yuan; onStart resets it to 0.00 before each reload so totals from an earlier
	 * visit are not carried over.
	 */
	double price_i = 0.01;
	/**
	 * Final amount sent with the order and passed to the payment screen.
	 */
	double price = 0;
	/**
	 * Available points; the label shows each point as worth one yuan, and the buy button subtracts
	 * them on that basis.
	 */
	Integer integral = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list = BaseApplication.list_ok;
				integral = (Integer) msg.obj;
				// With no points there is nothing to deduct, so the box is unchecked.
				if (integral==0) {
					cb.setChecked(false);
				}
				text_view.setText("可用"+integral + "点积分抵"+integral+"元");
				DownAdapter da = new DownAdapter(list, UiDownBuyActivity.this);
				lv.setAdapter(da);
				for (int i = 0; i < list.size(); i++) {
					// Adds price times quantity to the cent for each item: two items at 12.5 give
					// 25.0. nums must parse as an int, or parseInt throws.
					price_i += Math.round(Double.parseDouble(list.get(i).getPrice())*Integer.parseInt(list.get(i).getNums())*100)/100.0;
				}
				// Rounds the sum to cents, so 0.1 + 0.2 = 0.30000000000000004 becomes 0.3.
				price_i = Math.round(price_i*100)/100.0;
				int num_i2 = 0;
				// The compound += casts each sum back to int, so a quantity of "2" adds 2 and any
				// fraction is dropped.
				for (int i = 0; i < list.size(); i++) {
					num_i2 += Double.parseDouble(list.get(i).getNums());
				}
				text_num_all.setText(String.valueOf(num_i2));
				textView1.setText(String.valueOf(price_i));
				break;
			// Message 12 carries the order code in obj. The payment screen gets the first item's
			// name and price, the amount after points, as the amount.
			case 12:
				// list stays null until message 0 has been handled, so an order code that arrives
				// before that is ignored.
				if (list != null) {
					String orderCode=(String) msg.obj;
					Intent it = new Intent(UiDownBuyActivity.this,PayDemoActivity.class);
					it.putExtra("name", list.get(0).getName());
					it.putExtra("disc", list.get(0).getName());
					it.putExtra("prise", String.valueOf(price));
					it.putExtra("orderid",orderCode);
					startActivity(it);
					finish();
				}
				break;
			}
		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.buy_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		db = new DownBuy(this, handler);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}

	@Override
	public void initView() {
		img = (ImageView) findViewById(R.id.img);
		cb = (CheckBox) findViewById(R.id.cb);
		new_address = (TextView) findViewById(R.id.new_address);
		text_view = (TextView) findViewById(R.id.text_view);
		text_serach= (TextView) findViewById(R.id.text_serach);
		address= (RelativeLayout) findViewById(R.id.address);
		text_print_name = (TextView) findViewById(R.id.text_print_name);
		text_print_phone = (TextView) findViewById(R.id.text_print_phone);
		text_print_address = (TextView) findViewById(R.id.text_print_address);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_address = (TextView) findViewById(R.id.user_address);
		text_num_all = (TextView) findViewById(R.id.text_num_all);
		textView1 = (TextView) findViewById(R.id.textView1);
		button1 = (Button) findViewById(R.id.button1);
		lv = (ScListView) findViewById(R.id.detail_listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		img.setOnClickListener(this);
		text_serach.setOnClickListener(this);
		new_address.setOnClickListener(this);
		button1.setOnClickListener(this);
		address.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		price_i=0.00;
		db.Downbuy(new_address, address,text_print_name, text_print_phone,
				text_print_address,user_name, user_phone, user_address);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared address selections so the next order screen starts without one.
		BaseApplication.address_id="";
		BaseApplication.dy_id="";
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.button1:
			Boolean isSelect=cb.isChecked();
			if (isSelect) {
					// With points, 30.5 - 10 gives 20.5; if the points exceed the total, for
					// example 5.0 - 10, the amount is set to 0.01. The third argument is "1" with
					// points and "0" without.
					price=Math.round((price_i-Double.valueOf(integral))*100)/100.0;
					if (price_i-Double.valueOf(integral)>=0) {
						db.DingDan(id, price, "1");
					}else{
						price=0.01;
						db.DingDan(id, price, "1");
					}
				
			} else {
				price = price_i;
				db.DingDan(id, price_i, "0");
			}
			break;
		case R.id.new_address:
			Intent it=new Intent(this, UiAddAddressActivity.class);
			startActivity(it);
			break;
			case R.id.address:
			Intent it2=new Intent(this, MyAddressActivity.class);
			startActivity(it2);
			break;
			case R.id.text_serach:
			Intent it3=new Intent(this, MapActivity.class);
			startActivity(it3);
			break;
		default:
			break;
		}
	}
}
