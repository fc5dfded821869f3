/*
 * Feeds a list of activity rows to an AdapterView, showing the subject image loaded through
 * BitmapUtils, the title and a start-to-end time line for each row. Rows are inflated once and
 * reused through a ViewHolder kept in the view's tag. getCount returns the public count field
 * rather than the list size, so a caller that shares the list with this adapter must raise count
 * after appending and before notifying.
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
import com.syvimex.app.framework.bean.FragmentActivityBean;

import java.util.List;

/**
 * 活动列表：主题图、标题、起止时间。count 是显示的条数，调用者追加数据后自己改大它。
 */
public class FragmentActivityAdapter extends BaseAdapter {

	/**
	 * Starts at the list size taken in the constructor, and getView calls list.get(position) for
	 * every position below it.
	 */
	public int count;
	private List<FragmentActivityBean> list;
	private Context context;
	private BitmapUtils utils;

	public FragmentActivityAdapter(Context context, List<FragmentActivityBean> list) {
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
			v = LayoutInflater.from(context).inflate(R.layout.item_fragment_activity, null);
			holder.imageView = (ImageView) v.findViewById(R.id.imageView);
			holder.avtivity_name = (TextView) v.findViewById(R.id.avtivity_name);
			holder.text_time = (TextView) v.findViewById(R.id.text_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FragmentActivityBean a = list.get(position);
		utils.display(holder.imageView, a.getSubjectImage());
		holder.avtivity_name.setText(a.getTitle());
		// Both ends go through CommentAdapter.formatTime and are joined with " 至 ".
		holder.text_time.setText(CommentAdapter.formatTime(a.getStartTime()) + " 至 "
				+ CommentAdapter.formatTime(a.getEndTime()));
		return v;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView avtivity_name;
		TextView text_time;
	}
}
