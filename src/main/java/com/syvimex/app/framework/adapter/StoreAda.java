/*
 * Shows a grid of icons whose drawable resource ids come straight from the list, with one
 * ImageView per cell reused through the view's tag. Nothing is loaded from the network, so an icon
 * appears as soon as its cell is bound.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvimex.app.R;

import java.util.List;

/**
 * 店铺信誉等级：每格显示一个图标（列表里是 drawable 的资源 id）。
 */
public class StoreAda extends BaseAdapter {

	private List<Integer> list;
	private Context context;

	public StoreAda(List<Integer> list, Context context) {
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
		ImageView img;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_img, null);
			img = (ImageView) v.findViewById(R.id.item_img);
			v.setTag(img);
		} else {
			img = (ImageView) v.getTag();
		}
		// Each Integer is unboxed for setImageResource, so a null entry throws a
		// NullPointerException.
		img.setImageResource(list.get(position));
		return v;
	}
}
