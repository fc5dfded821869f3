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
import com.syvimex.app.framework.bean.HotDesigner;

import java.util.List;

/**
 * 热门设计师格子：头像和昵称。count 是显示的条数，调用者追加数据后自己改大它；
 * setItemHeight 给出头像的边长（布局完成后才知道）。
 */
public class DesignerAdapter extends BaseAdapter {

	public int count;
	private List<HotDesigner> list;
	private Context context;
	private BitmapUtils utils;
	private int mItemHeight = 0;

	public DesignerAdapter(Context context, List<HotDesigner> list) {
		this.context = context;
		this.list = list;
		count = list.size();
		utils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return count;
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
			v = LayoutInflater.from(context).inflate(R.layout.item_designer, null);
			holder.designer_img = (ImageView) v.findViewById(R.id.designer_img);
			holder.designer_text = (TextView) v.findViewById(R.id.designer_text);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// 高度未知（0）时保留布局里的大小
		if (mItemHeight > 0) {
			holder.designer_img.getLayoutParams().width = mItemHeight;
			holder.designer_img.getLayoutParams().height = mItemHeight;
		}
		utils.display(holder.designer_img, list.get(position).getUrl());
		holder.designer_text.setText(list.get(position).getRealName());
		return v;
	}

	public void setItemHeight(int height) {
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView designer_img;
		TextView designer_text;
	}
}
