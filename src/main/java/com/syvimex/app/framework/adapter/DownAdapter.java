/*
 * Fills a list with one read-only row per ShopCar bean: image, name, price, three attribute texts
 * and count, each shown exactly as the bean supplies it. getView inflates down_item only when no
 * view is offered for reuse, caches the row's seven views in a ViewHolder stored as the view's
 * tag, and rebinds every field on each call so a reused row never keeps another item's values.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.framework.bean.ShopCar;

import java.util.List;

public class DownAdapter extends BaseAdapter {

	private List<ShopCar> list;
	private Context context;
	private BitmapUtils utils;

	public DownAdapter(List<ShopCar> list, Context context) {
		this.list = list;
		this.context = context;
		// Each instance creates its own BitmapUtils from the given context for the image loads in
		// getView.
		utils = new BitmapUtils(context);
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

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A null v means there is no view to recycle, so the layout is inflated and its views are
		// looked up once; otherwise the holder saved in the tag is reused.
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.down_item, null);
			holder.img_url = (ImageView) v.findViewById(R.id.img_url);
			holder.text_shop_name = (TextView) v
					.findViewById(R.id.text_shop_name);
			holder.text_shop_price = (TextView) v
					.findViewById(R.id.text_shop_price);
			holder.text_a = (TextView) v.findViewById(R.id.text_a);
			holder.text_b = (TextView) v.findViewById(R.id.text_b);
			holder.text_c = (TextView) v.findViewById(R.id.text_c);
			holder.text_num_show = (TextView) v
					.findViewById(R.id.text_num_show);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		utils.display(holder.img_url, list.get(position).getImg_url());
		holder.text_shop_name.setText(list.get(position).getName());
		holder.text_shop_price.setText(list.get(position).getPrice());
		holder.text_a.setText(list.get(position).getLwh());
		holder.text_b.setText(list.get(position).getColor());
		holder.text_c.setText(list.get(position).getTextureName());
		holder.text_num_show.setText(list.get(position).getNums());
		return v;
	}

	class ViewHolder {
		ImageView img_url;
		TextView text_shop_name;
		TextView text_shop_price;
		TextView text_a;
		TextView text_b;
		TextView text_c;
		TextView text_num_show;
	}

}
