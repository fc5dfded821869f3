/*
 * Shows thumbnails as square cells of side w, loads each URL through the BitmapUtils passed in by
 * the caller, and gives the cell at index num a blue background as the selection mark. num and w
 * are set only in the constructor.
 */
package com.syvimex.app.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;

import java.util.List;

/**
 * 详情页的缩略图格子：边长 w 的方图，第 num 张加框表示选中。
 */
public class SmallImgAdapter extends BaseAdapter {

	private int num;
	private List<String> list;
	private Context context;
	private BitmapUtils utils;
	private int w;

	public SmallImgAdapter(int num, List<String> list, Context context, BitmapUtils utils, int w) {
		this.num = num;
		this.list = list;
		this.context = context;
		this.utils = utils;
		this.w = w;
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
		// Width and height are set on every bind, so each cell is a square of w pixels whether it
		// was just inflated or recycled.
		img.getLayoutParams().width = w;
		img.getLayoutParams().height = w;
		// 选中的缩略图用蓝色底色露出一圈边框
		img.setBackgroundResource(position == num ? R.color.blue : R.color.transparent);
		utils.display(img, list.get(position));
		return v;
	}
}
