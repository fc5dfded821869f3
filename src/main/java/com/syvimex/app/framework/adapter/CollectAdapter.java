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
import com.syvimex.app.framework.bean.Collect;

import java.util.List;

/**
 * 收藏列表：材质图、名称、颜色、尺寸、价格
 */
public class CollectAdapter extends BaseAdapter {

	private List<Collect> list;
	private Context context;
	private BitmapUtils utils;

	public CollectAdapter(List<Collect> list, Context context) {
		this.list = list;
		this.context = context;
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
			v = LayoutInflater.from(context).inflate(R.layout.conllect_item, null);
			holder.img_url = (ImageView) v.findViewById(R.id.img_url);
			holder.text_shop_name = (TextView) v.findViewById(R.id.text_shop_name);
			holder.text_pop_color = (TextView) v.findViewById(R.id.text_pop_color);
			holder.text_pop_size = (TextView) v.findViewById(R.id.text_pop_size);
			holder.text_price = (TextView) v.findViewById(R.id.text_price);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Collect c = list.get(position);
		utils.display(holder.img_url, c.getImage());
		holder.text_shop_name.setText(c.getName());
		holder.text_pop_color.setText("颜色:" + c.getColor());
		holder.text_pop_size.setText("尺寸:" + c.getLwh());
		holder.text_price.setText("￥" + c.getPrice());
		return v;
	}

	static class ViewHolder {
		ImageView img_url;
		TextView text_shop_name;
		TextView text_pop_color;
		TextView text_pop_size;
		TextView text_price;
	}
}
