/*
 * Drives the shopping-cart list: each row shows a ShopCar item with a selection box, an editable
 * count, its line total, and links to the product and to the store. Three static maps keyed by row
 * index hold the per-row state: whether the box is ticked, whether the row is in display or edit
 * mode, and the current count. These maps are shared by every instance and, through the static
 * getters, by other code. The constructor fills all three from the list, and getView reads them to
 * bind each row. Click listeners change the maps and call notifyDataSetChanged, while count
 * changes go to the server on a background thread and are applied through the handler only after a
 * success reply.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.StoreActivity;
import com.syvimex.app.framework.activity.UIDetailActivity;
import com.syvimex.app.framework.bean.ShopCar;
import com.syvimex.app.util.HttpClientUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ShopCar> list;
	private BitmapUtils utils;
	private static HashMap<Integer, Boolean> isSelected; /* 用来控制CheckBox的选中状况 */
	private static HashMap<Integer, Boolean> gone; /* 用来控制完成,编辑的隐藏 */
	private static HashMap<Integer, Integer> shopNum; /* 改变商品数据 */
	ViewHolder holder = null;
	Handler handler;
	/**
	 * The select-all box outside the list; the row listeners tick it only when every stored
	 * selection is true.
	 */
	CheckBox cb_all;

	public ShopCarAdapter(Context context, List<ShopCar> list, Handler handler,
			BitmapUtils utils, CheckBox cb_all) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.utils = utils;
		this.cb_all = cb_all;
		inflater = LayoutInflater.from(context);
		// Building an adapter replaces the static maps, so state from any earlier instance is
		// dropped; keys run 0 to list.size()-1 and cover only the rows present now.
		isSelected = new HashMap<Integer, Boolean>();
		shopNum = new HashMap<Integer, Integer>();
		gone = new HashMap<Integer, Boolean>();
		initDate();
		initShopNum();
		Gone();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Starts every row in display mode (true), with the fixed count and the edit button showing.
	 */
	private void Gone() {
		for (int i = 0; i < list.size(); i++) {
			getGone().put(i, true);
		}
	}

	// 初始化isSelected的数据
	public void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getGone() {
		return gone;
	}

	public static void setGone(HashMap<Integer, Boolean> gone) {
		ShopCarAdapter.gone = gone;
	}

	// 初始化ShopNum的数据
	public void initShopNum() {
		for (int i = 0; i < list.size(); i++) {
			// Parses each bean's count string into the map; a non-numeric count throws
			// NumberFormatException out of the constructor.
			getShopNum().put(i, Integer.valueOf(list.get(i).getNums()));
		}
	}

	public static HashMap<Integer, Integer> getShopNum() {
		return shopNum;
	}

	public static void setShopNum(HashMap<Integer, Integer> shopNum) {
		ShopCarAdapter.shopNum = shopNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopcarxml, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_ischeck);
			holder.img = (ImageView) convertView.findViewById(R.id.img_url);
			holder.price = (TextView) convertView
					.findViewById(R.id.text_shop_price);
			holder.jian = (TextView) convertView.findViewById(R.id.btn_jian);
			holder.jia = (TextView) convertView.findViewById(R.id.btn_jia);
			holder.tv = (TextView) convertView.findViewById(R.id.jj);
			holder.text_num_show = (TextView) convertView
					.findViewById(R.id.text_num_show);
			holder.con = (TextView) convertView
					.findViewById(R.id.text_shop_name);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.text_a = (TextView) convertView.findViewById(R.id.text_a);
			holder.text_b = (TextView) convertView.findViewById(R.id.text_b);
			holder.text_c = (TextView) convertView.findViewById(R.id.text_c);
			holder.text_bj = (TextView) convertView.findViewById(R.id.text_bj);
			holder.text_final = (TextView) convertView
					.findViewById(R.id.text_final);
			holder.linear_num = (LinearLayout) convertView
					.findViewById(R.id.linear_num);
			holder.linear_change_num = (LinearLayout) convertView
					.findViewById(R.id.linear_change_num);
			holder.ldetail = (LinearLayout) convertView
					.findViewById(R.id.ldetail);

			convertView.setTag(holder);
			holder.jia.setTag(position);
			holder.jian.setTag(position);
			holder.tv.setTag(position);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// true is display mode: the read-only count and the edit button show. false is edit mode:
		// the minus/plus controls and the done button show. Both branches set all four views
		// because a recycled row may carry the other mode.
		if (getGone().get(position)) {
			holder.text_final.setVisibility(View.GONE);
			holder.text_bj.setVisibility(View.VISIBLE);
			holder.linear_change_num.setVisibility(View.GONE);
			holder.linear_num.setVisibility(View.VISIBLE);
		} else {
			holder.text_bj.setVisibility(View.GONE);
			holder.text_final.setVisibility(View.VISIBLE);
			holder.linear_num.setVisibility(View.GONE);
			holder.linear_change_num.setVisibility(View.VISIBLE);
		}
		holder.textView1.setText(list.get(position).getStore_name());
		holder.con.setText(list.get(position).getName());
		// Both count fields read shopNum rather than the bean, so they show changes made by
		// changeNum.
		holder.tv.setText(""
				+ String.valueOf(ShopCarAdapter.shopNum.get(position)));
		holder.text_num_show.setText(""
				+ String.valueOf(ShopCarAdapter.shopNum.get(position)));
		// Line total is count times unit price to the cent, e.g. 3 × "12.5" shows "37.5". A price
		// that is not a number throws NumberFormatException.
		holder.price.setText(Math.round(shopNum.get(position)
				* Double.parseDouble(list.get(position).getPrice()) * 100) / 100.0 + "");
		utils.display(holder.img, list.get(position).getImg_url());

		holder.text_a.setText(list.get(position).getLwh());
		holder.text_b.setText(list.get(position).getColor());
		holder.text_c.setText(list.get(position).getTextureName());
		// 监听checkBox并根据原来的状态来设置新的状态
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ShopCarAdapter.isSelected.put(position, isChecked);
				ShopCarAdapter.this.notifyDataSetChanged();
				// Scans keys 0..size-1. Any false unticks the select-all box and stops the scan;
				// only when all are true is the box ticked. For three rows marked true, false,
				// true, the loop stops at row 1 and cb_all ends unchecked.
				for (int i = 0; i < ShopCarAdapter.isSelected.size(); i++) {
					Boolean s = ShopCarAdapter.isSelected.get(i);
					if (s == false) {
						cb_all.setChecked(false);
						return;
					}
				}
				cb_all.setChecked(true);
			}
		});
		holder.cb.setChecked(getIsSelected().get(position));

		// Fresh listeners are bound on every getView, each capturing this call's position.
		holder.jian.setOnClickListener(new JianOnClickListener(position));
		holder.jia.setOnClickListener(new JiaOnClickListener(position));
		holder.ldetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, UIDetailActivity.class);
				// The detail screen receives the product id under the extra key "id".
				it.putExtra("id", list.get(position).getProductId());
				context.startActivity(it);
			}
		});

		holder.text_bj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode only changes the map; the refresh redraws the row with the
				// minus/plus controls.
				getGone().put(position, false);
				ShopCarAdapter.this.notifyDataSetChanged();
			}
		});
		holder.text_final.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getGone().put(position, true);
				ShopCarAdapter.this.notifyDataSetChanged();
			}
		});
		holder.textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, StoreActivity.class);
				// The store id travels through the static BaseApplication.useid rather than the
				// intent, so it must be set before the activity starts.
				BaseApplication.useid = list.get(position).getStoreId();
				context.startActivity(it);
			}
		});
		return convertView;
	}

	/**
	 * Decrements the count read from shopNum at click time; from a count of 1 it asks for 0, which
	 * changeNum refuses.
	 */
	public class JianOnClickListener implements View.OnClickListener {
		private int position;

		public JianOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			changeNum(shopNum.get(position)-1, position);
		}
	}

	/**
	 * Asks the server to set the count of the row at position to num and, on success, updates the
	 * bean and shopNum; both parameters are final so the worker thread and the posted runnable can
	 * use them.
	 */
	private void changeNum(final int num, final int position) {
		// Counts below 1 are refused before any request, and the row keeps its old count.
		if (num < 1) {
			Toast.makeText(context, "商品数量不能小于1哦！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The HTTP call runs on a new thread so it does not block the main thread; its result
		// comes back through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The query carries the cart entry id and the new count; for example, id 42
					// and num 3 end the URL with cid=42&num=3.
					String url = Contacts.HOST+Contacts.ShopCarNum+"cid="+list.get(position).getId()+"&num="+num;
					HttpClientUtil h = new HttpClientUtil();
					String str = h.get(url);
					JSONObject j;
					j = new JSONObject(str);
					// Local state changes only when the server answers code "200"; any other code
					// leaves the row as it was and shows the server's error.
					if (j.getString("code").equals("200")) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Both the bean and shopNum are updated, on the main thread that
								// reads them, so an adapter rebuilt from getNums starts from the
								// same count.
								list.get(position).setNums(num+"");
								shopNum.put(position, num);
								notifyDataSetChanged();
							}
						});
					} else {
						PromptManager.showToast(context, j.getString("error"));
					}
				} catch (Exception e) {
					// A network or JSON error is printed and told; the list stays unchanged.
					e.printStackTrace();
					PromptManager.showToast(context, "网络异常");
				}
			}
		}).start(); 
		
	}

	/**
	 * Increments the count read from shopNum at click time; no upper bound is checked before the
	 * request.
	 */
	public class JiaOnClickListener implements View.OnClickListener {
		private int position;

		public JiaOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			changeNum(shopNum.get(position)+1, position);
		}
	}

	public static class ViewHolder {
		CheckBox cb;
		ImageView img;
		TextView price;
		TextView jian;
		TextView tv;
		TextView jia;
		TextView text_num_show;
		TextView con;
		TextView textView1;
		TextView text_a;
		TextView text_b;
		TextView text_c;
		LinearLayout linear_checkbox;
		LinearLayout linear_num;
		LinearLayout linear_change_num;
		TextView text_bj;
		TextView text_final;
		LinearLayout ldetail;
		
	}

	/**
	 * Exposes the shared selection map so other code can read or change which rows are ticked;
	 * rows redraw to match after notifyDataSetChanged.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ShopCarAdapter.isSelected = isSelected;
	}

}
