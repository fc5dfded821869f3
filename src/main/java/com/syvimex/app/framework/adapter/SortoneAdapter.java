/*
 * Fills the list of top-level categories and marks one of them as selected. The selection is held
 * in a static map from row index to Boolean, which the constructor builds with only index p set to
 * true, so creating a new adapter resets it for every user of getMap. getView reads the map to
 * style the background of each name.
 */
package com.syvimex.app.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvimex.app.R;
import com.syvimex.app.framework.bean.SortOne;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 这个类是填充一级分类的ListView的适配器
 * 
 *
 */
public class SortoneAdapter extends BaseAdapter {

	ViewHolder holder = null;
	private Context context;
	private List<SortOne> list;
	private static HashMap<Integer, Boolean> map; // 存放状态
	int p;
	
	public SortoneAdapter(Context context, List<SortOne> list,int p){
		this.context = context;
		this.list = list;
		map = new HashMap<Integer, Boolean>();
		initMap(p);
	}
	
	
	/**
	 * Returns the shared map so other code can move the selection; the rows change only after the
	 * adapter is refreshed.
	 */
	public static HashMap<Integer, Boolean> getMap() {
		return map;
	}
	private void initMap(int p){
		for (int i = 0; i < list.size(); i++) {
			// Exactly one entry is true when p lies between 0 and size-1. For p = 2 in a list of
			// five, keys 0..4 hold false, false, true, false, false. A p outside that range leaves
			// every row unselected.
			if(i == p){
				getMap().put(i, true);
			}else{
				getMap().put(i, false);
			}
		}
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.list_one_sort_item, null);
			holder.text = (TextView) v.findViewById(R.id.text_one_sort);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.text.setText(list.get(position).getName());
		// The selected row gets the dianji_on background; the other rows get black text and no
		// background (a recycled row may carry the selected one's).
		if(map.get(position)){
			holder.text.setBackgroundResource(R.drawable.dianji_on);
		}else{
			holder.text.setTextColor(Color.BLACK);
			holder.text.setBackgroundResource(0);
			
		}
		return v;
	}

	static class ViewHolder {
		private TextView text;
	}
}
