/*
 * Lists print points with logo, name, star rating, address, phone and distance text, and turns a
 * tap on a row into a call to OnPick with that row's index. The SetPosition constructor wraps the
 * list activity's callback in an OnPick, so both constructors end with the same field set. Rows
 * reuse a ViewHolder, and the click listener is set again on every bind so it always carries the
 * position being shown.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.framework.activity.ListMapActivity;
import com.syvimex.app.framework.bean.MapList;

import java.util.List;

/**
 * 打印点列表：logo、名称、等级、地址、电话、距离。点一行交给 OnPick（列表模式为 SetPosition）选定这个打印点。
 */
public class MapAdapter extends BaseAdapter {

	/** 选定第 position 个打印点 */
	public interface OnPick {
		/**
		 * Called from the row's click listener on the UI thread, with the index into the adapter's
		 * list.
		 */
		void pick(int position);
	}

	private List<MapList> list;
	private Context context;
	private OnPick onPick;
	private BitmapUtils utils;

	public MapAdapter(List<MapList> list, Context context, final ListMapActivity.SetPosition setPosition) {
		// Passes the index unchanged to SetLinear.
		this(list, context, new OnPick() {
			@Override
			public void pick(int position) {
				setPosition.SetLinear(position);
			}
		});
	}

	public MapAdapter(List<MapList> list, Context context, OnPick onPick) {
		this.list = list;
		this.context = context;
		this.onPick = onPick;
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
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.map_item, null);
			holder.img_logo = (ImageView) v.findViewById(R.id.img_logo);
			holder.dy_name = (TextView) v.findViewById(R.id.dy_name);
			holder.rb = (RatingBar) v.findViewById(R.id.rb);
			holder.text_1 = (TextView) v.findViewById(R.id.text_1);
			holder.text_2 = (TextView) v.findViewById(R.id.text_2);
			holder.text_3 = (TextView) v.findViewById(R.id.text_3);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		MapList m = list.get(position);
		utils.display(holder.img_logo, m.getLogo());
		holder.dy_name.setText(m.getName());
		// A level that Float.parseFloat rejects leaves 0, so the bar shows no stars; a level of
		// "4" sets a rating of 4.
		float level = 0;
		try {
			level = Float.parseFloat(m.getLeve());
		} catch (NumberFormatException e) {
			// 等级不是数字时不显示星
		}
		holder.rb.setRating(level);
		holder.text_1.setText("地址:" + m.getAddress());
		holder.text_2.setText("电话:" + m.getPhone());
		holder.text_3.setText(m.getDistance());
		// Replaced on every bind, because a recycled row would otherwise report the index it had
		// when it was first shown.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onPick.pick(position);
			}
		});
		return v;
	}

	static class ViewHolder {
		ImageView img_logo;
		TextView dy_name;
		RatingBar rb;
		TextView text_1;
		TextView text_2;
		TextView text_3;
	}
}
