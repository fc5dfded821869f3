/*
 * Shows a grid of option strings, one TextView per cell reused through the view tag, and marks one
 * cell, the one at index selected, with a blue background and white text. selected is set only in
 * the constructor, so moving the highlight means building a new adapter.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvimex.app.R;

import java.util.List;

/**
 * 规格弹窗里的选项格子（颜色、尺寸、材质），选中的一格高亮。
 */
public class GVadapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int selected;

	public GVadapter(Context context, List<String> list, int selected) {
		this.context = context;
		this.list = list;
		this.selected = selected;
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
		TextView textv;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.textview, null);
			textv = (TextView) v.findViewById(R.id.textv);
			v.setTag(textv);
		} else {
			textv = (TextView) v.getTag();
		}
		textv.setText(list.get(position));
		// Both branches set the background and the text color, because a recycled view still
		// carries the colors of the cell it showed before.
		if (position == selected) {
			textv.setBackgroundResource(R.color.blue);
			textv.setTextColor(Color.WHITE);
		} else {
			textv.setBackgroundResource(R.color.white);
			textv.setTextColor(Color.BLACK);
		}
		return v;
	}
}
