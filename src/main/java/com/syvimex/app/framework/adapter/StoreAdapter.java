/*
 * Shows product cells with a square image, a name and a price with the yuan sign in front, and
 * reuses views through a ViewHolder. The adapter creates its own BitmapUtils to load each SD's
 * image. The caller passes w, the side length in pixels that every image is set to on bind.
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
import com.syvimex.app.framework.bean.SD;

import java.util.List;

/**
 * 作品格子（店铺、分类、搜索）：边长 w 的方图、名称、价格。
 */
public class StoreAdapter extends BaseAdapter {

	private List<SD> list;
	private Context context;
	private BitmapUtils utils;
	private int w;

	public StoreAdapter(List<SD> list, Context context, int w) {
		this.list = list;
		this.context = context;
		this.w = w;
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
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_sd, null);
			holder.img_sd = (ImageView) v.findViewById(R.id.img_sd);
			holder.sd_name = (TextView) v.findViewById(R.id.sd_name);
			holder.sd_price = (TextView) v.findViewById(R.id.sd_price);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Set on every bind so recycled cells keep the same size; with w at 520, each image is 520
		// by 520 pixels.
		holder.img_sd.getLayoutParams().width = w;
		holder.img_sd.getLayoutParams().height = w;
		utils.display(holder.img_sd, list.get(position).getImage());
		holder.sd_name.setText(list.get(position).getName());
		// The price string is shown as given, so "12.5" becomes "￥12.5" with no rounding.
		holder.sd_price.setText("￥" + list.get(position).getPrice());
		return v;
	}

	static class ViewHolder {
		ImageView img_sd;
		TextView sd_name;
		TextView sd_price;
	}
}
