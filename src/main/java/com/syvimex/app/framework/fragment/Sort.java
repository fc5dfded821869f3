/*
 * Shows a two-level category browser: a left list of first-level categories, a right grid of
 * second-level categories for the selected one, and a search box. SortClass gets this fragment's
 * handler, which takes first-level data as message 0 and second-level data as message 1. Each
 * selection re-requests second-level items through message 2. Message 10000 closes the progress
 * dialog once both levels have been shown.
 */
package com.syvimex.app.framework.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.activity.WorkListActivity;
import com.syvimex.app.framework.activity.ZuoPActivity;
import com.syvimex.app.framework.adapter.SortTwoAdapter;
import com.syvimex.app.framework.adapter.SortoneAdapter;
import com.syvimex.app.framework.bean.SortOne;
import com.syvimex.app.framework.bean.SortTwo;
import com.syvimex.app.gogoing.SortClass;

import java.util.List;

@SuppressLint("NewApi")
public class Sort extends Fragment implements View.OnClickListener {
	private View view;
	private ListView listView;// 一级分类
	private GridView gridView;// 二级分类
	private List<SortOne> list;
	private List<SortTwo> list_t;
	private SortClass sc;
	private EditText et_search;
	private ImageView img_search;
	private SortoneAdapter oneAdapter;
	/**
	 * Index of the highlighted first-level row. It is passed to SortoneAdapter and used by message
	 * 2 to pick whose children to request; starting at 0 makes the first category load at start.
	 */
	private int num = 0;// 点击标记

	private WindowManager wm;
	private int width;
	/**
	 * Case 0 (first level) sets isTwo and case 1 (second level) sets isOne; message 10000 acts
	 * only once both are true.
	 */
	private boolean isOne = false, isTwo = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sort, container, false);

		// Width must be read before findView, which sizes the left list to width / 4; with the
		// order swapped that width would be 0. On a 1080-pixel display the list gets 270.
		wm = this.getActivity().getWindowManager();
		width = wm.getDefaultDisplay().getWidth();

		findView();
		httpGet();
		setLinear();
		//点击右侧二级分类，跳转到作品列表
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(getActivity(),ZuoPActivity.class);
					// Position indexes list_t as set by the most recent message 1.
					it.putExtra("id", list_t.get(position).getId());
					it.putExtra("name", list_t.get(position).getName());
					startActivity(it);
				}
		});
		return view;
	}

	private void setLinear() {
		// 左侧列表任意选项被点击时的响应事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Stores the tapped row, then resends the current list as message 0, which
				// rebuilds the left adapter with the new highlight and requests that row's
				// second-level items.
				num = position;
				Message msgg = new Message();
				msgg.what = 0;
				msgg.obj = list;
				handler.sendMessage(msgg);
			}
		});

	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 展示一级分类
				list = (List<SortOne>) msg.obj;
				oneAdapter = new SortoneAdapter(getActivity(), list, num);
				listView.setAdapter(oneAdapter);
				
				// Message 2 is queued and runs after this case returns, so it reads the list and
				// num set above.
				handler.sendEmptyMessage(2);
				isTwo = true;
				handler.sendEmptyMessage(10000);
				
				break;
			case 1:// 展示二级分类
				list_t = (List<SortTwo>) msg.obj;
				SortTwoAdapter twoAdapter = new SortTwoAdapter(getActivity(),
						list_t, width / 4);
				gridView.setAdapter(twoAdapter);
				
				isOne = true;
				handler.sendEmptyMessage(10000);
				break;
			case 2:// 请求特定二级分类
				// Requests children of the selected row's id; case 1 casts the matching response
				// to List<SortTwo>.
				sc.TwoSort(list.get(num).getId());
				break;
			case 10000:
				if (isOne && isTwo) {
				PromptManager.closeProgressDialog();
					
				}
				break;
			}
		}
	};

	private void httpGet() {
		// The handler is passed in so SortClass can post its results as messages.
		sc = new SortClass(getActivity(), handler);
		sc.oneSort();
	}

	private void findView() {
		et_search = (EditText) view.findViewById(R.id.et_search);
		img_search = (ImageView) view.findViewById(R.id.img_search);
		listView = (ListView) view.findViewById(R.id.list_one_sort);
		gridView = (GridView) view.findViewById(R.id.grid_two_sort);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.width = width / 4;

		img_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			String search = et_search.getText().toString();
			// A blank query only shows a toast; any other text opens WorkListActivity with the
			// text as the "search" extra.
			if (search.equals("") || search.isEmpty()) {
				PromptManager.showToast(getActivity(), "您还没有输入任何信息！");
			} else {
				Intent it = new Intent(getActivity(), WorkListActivity.class);
				it.putExtra("search", search);
				startActivity(it);

			}
			break;

		default:
			break;
		}
	}

}
