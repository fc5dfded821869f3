/*
 * Fills a grid of ranked items, each showing a square image, a name, an author line and three
 * counters read from a TopBean. getCount returns the public count field, which the constructor
 * sets to the list size, so rows added to the list later are not shown until count is raised. The
 * image size comes from mItemHeight, which is set through setItemHeight; that method refreshes the
 * grid whenever the height changes.
 */
package com.syvimex.app.framework.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.framework.bean.TopBean;

import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("NewApi")
public class TopAdapter extends BaseAdapter {
	List<TopBean> list;
	public int count;
	BitmapUtils bitmapUtils;
	Context context;
	/**
	 * Starts at 0, so images are laid out with zero size until setItemHeight supplies a height.
	 */
	private int mItemHeight = 0;
	private int width; 
	private GridView mPhotoWall;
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

	public TopAdapter(Context context,List<TopBean> list,BitmapUtils bitmapUtils,int width) {
		this.bitmapUtils = bitmapUtils;
		this.list = list;
		count = list.size();
		this.context = context;
		this.width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String url = list.get(position).getSmallImage();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_top, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.top_img);
			holder.top_text_name = (TextView) convertView.findViewById(R.id.top_text_name);
			holder.top_text_username = (TextView) convertView.findViewById(R.id.top_text_username);
			holder.text_xiaoliang = (TextView) convertView.findViewById(R.id.text_xiaoliang);
			holder.text_look = (TextView) convertView.findViewById(R.id.text_look);
			holder.text_pinlun = (TextView) convertView.findViewById(R.id.text_pinlun);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both sides take mItemHeight, so each image is square, and applying it on every bind
		// makes recycled cells follow the latest height.
		holder.imageView.getLayoutParams().height = mItemHeight;
		holder.imageView.getLayoutParams().width = mItemHeight;
		holder.top_text_name.setText(list.get(position).getName());
		// The author line is the label 作者: followed by the user name.
		holder.top_text_username.setText("作者:"+list.get(position).getUserName());
		holder.text_xiaoliang.setText(list.get(position).getXiaoliang());
		holder.text_look.setText(list.get(position).getLook());
		holder.text_pinlun.setText(list.get(position).getPinglun());
		 bitmapUtils.display(holder.imageView, url);
			System.out.println("position"+position);
		return convertView;
	}
	
	public void setItemHeight(int height) {
		// An unchanged height returns without calling notifyDataSetChanged, so repeated calls with
		// the same value trigger no redraw.
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView top_text_name;
		TextView top_text_username;
		TextView top_text_price;
		TextView text_xiaoliang;
		TextView text_look;
		TextView text_pinlun;
	}

}
