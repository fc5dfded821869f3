/*
 * Lists point records, one row per Integral, with its description, its date, a direction word and
 * a signed amount, and reuses rows through a ViewHolder. The boolean type of each record picks
 * both the word and the sign, so the two columns always agree.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvimex.app.R;
import com.syvimex.app.framework.bean.Integral;

import java.util.List;

/**
 * 积分记录：说明、日期、获得/消费和积分数（消费记为负数）
 */
public class IntegeralAdapter extends BaseAdapter {

	private List<Integral> list;
	private Context context;

	public IntegeralAdapter(List<Integral> list, Context context) {
		this.list = list;
		this.context = context;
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
			v = LayoutInflater.from(context).inflate(R.layout.integeral_item, null);
			holder.text_action = (TextView) v.findViewById(R.id.text_action);
			holder.text_time = (TextView) v.findViewById(R.id.text_time);
			holder.text_integeral1 = (TextView) v.findViewById(R.id.text_integeral1);
			holder.text_integeral2 = (TextView) v.findViewById(R.id.text_integeral2);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Integral in = list.get(position);
		holder.text_action.setText(in.getAction());
		holder.text_time.setText(in.getTime());
		// type true shows 消费 and false shows 获得.
		holder.text_integeral1.setText(in.isType() ? "消费" : "获得");
		// The sign is put in front of the stored int, so a record with type true and integral 30
		// shows "-30", and one with type false shows "+30". Because getIntegral returns an int,
		// string concatenation prints it with no decimals.
		holder.text_integeral2.setText((in.isType() ? "-" : "+") + in.getIntegral());
		return v;
	}

	static class ViewHolder {
		TextView text_action;
		TextView text_time;
		TextView text_integeral1;
		TextView text_integeral2;
	}
}
