/*
 * Fills a grid with secondary categories, showing one square image and a name per SortTwo item.
 * The side length w given at construction is written into each image's layout params on every
 * bind, before the image URL is passed to the adapter's own BitmapUtils.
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
import com.syvimex.app.framework.bean.SortTwo;

import java.util.List;

/**
 * 
 * 这个类是填充二级分类的GridView的适配器
 * 
 *
 */
public class SortTwoAdapter extends BaseAdapter {

	private int w;
	private Context context;
	private List<SortTwo> list;
	private BitmapUtils bitmapUtils;
	
	public SortTwoAdapter(Context context, List<SortTwo> list,int w){
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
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
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.grid_one_sort_item, null);
			holder.img = (ImageView) v.findViewById(R.id.grid_two_sort_img);
			holder.text = (TextView) v.findViewById(R.id.grid_two_sort_text);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Width and height both take w, so every cell image is a w by w square; setting them on
		// each bind keeps recycled cells the same size.
		holder.img.getLayoutParams().width = w;
		holder.img.getLayoutParams().height = w;
		bitmapUtils.display(holder.img, list.get(position).getImg_url());
		holder.text.setText(list.get(position).getName());
		return v;
	}

	static class ViewHolder {
		private ImageView img;
		private TextView text;
	}
}
