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
import com.syvimex.app.framework.bean.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 评论列表：头像、昵称、时间、内容。num 是显示的条数，调用者追加数据后自己改大它。
 */
public class CommentAdapter extends BaseAdapter {

	public int num;
	private List<Comment> list;
	private Context context;
	private BitmapUtils utils;

	public CommentAdapter(List<Comment> list, Context context) {
		this.list = list;
		this.context = context;
		num = list.size();
		utils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return num;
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
			v = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder.imageView = (ImageView) v.findViewById(R.id.imageView);
			holder.name = (TextView) v.findViewById(R.id.comment_textview);
			holder.content = (TextView) v.findViewById(R.id.comment_textview2);
			holder.time = (TextView) v.findViewById(R.id.text_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Comment c = list.get(position);
		// 游客没有头像地址，清掉复用行上的旧头像
		if (c.getUrl() == null || c.getUrl().equals("")) {
			holder.imageView.setImageDrawable(null);
		} else {
			utils.display(holder.imageView, c.getUrl());
		}
		holder.name.setText(c.getName());
		holder.content.setText(c.getContent());
		holder.time.setText(formatTime(c.getTime()));
		return v;
	}

	/**
	 * 毫秒数显示成 yyyy-MM-dd HH:mm，其它文字原样显示
	 */
	static String formatTime(String time) {
		if (time == null || !time.matches("\\d+")) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
	}

	static class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView content;
		TextView time;
	}
}
