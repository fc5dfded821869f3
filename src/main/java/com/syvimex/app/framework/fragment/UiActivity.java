/*
 * Shows a paged, pull-to-refresh list of activity items and opens a detail screen for a tapped
 * row. FragmentActivity.data fetches a page synchronously on a background thread, which then posts
 * to the handler. Message 0 installs a fresh adapter on first load or refresh, message 2 widens
 * the existing adapter's count after load-more, and message 111 ends the pull indicators. pageNo,
 * listif and listinfo are shared between those threads and the handler.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.framework.activity.ActivityDetail;
import com.syvimex.app.framework.adapter.FragmentActivityAdapter;
import com.syvimex.app.framework.bean.FragmentActivityBean;
import com.syvimex.app.gogoing.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class UiActivity extends Fragment {
	private PullToRefreshLayout ptrl;
	private ListView listView;
	private RelativeLayout view_title;
	private boolean isFirstIn = true;
	private FragmentActivityAdapter adapter;
	FragmentActivity fa;
	private List<FragmentActivityBean> listif;
	/**
	 * One-based page number, reset by loadData and incremented before each load-more fetch; it and
	 * pageSize are sent as strings.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private List<FragmentActivityBean> listinfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activities, container,
				false);
		findView(view);
		fa = new FragmentActivity(getActivity());
		loadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ActivityDetail.class);
				// The "id" extra carries getLocalUrl(), not an id. The row is read from the shown
				// adapter: a refresh replaces listif before its new adapter is set.
				intent.putExtra("id", ((FragmentActivityBean) parent.getItemAtPosition(position)).getLocalUrl());
				intent.putExtra("name", ((FragmentActivityBean) parent.getItemAtPosition(position)).getTitle());
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	private void loadData() {
		new Thread(new Runnable() {
			public void run() {
				// Starting over at page 1 with a new listif means a refresh rebuilds the rows
				// instead of appending to the old ones.
				pageNo = 1;
				listif = new ArrayList<FragmentActivityBean>();
				// The returned page is kept in listinfo because message 2 later reads its size.
				listinfo = fa.data(pageNo + "", pageSize + "", handler);
				for (int i = 0; i < listinfo.size(); i++) {
					listif.add(listinfo.get(i));
				}

				// Message 0 runs before 111, so the new adapter is set before the refresh
				// indicator is closed.
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(111);
			}
		}).start();
	}

	private void findView(View view) {
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		listView = (ListView) view.findViewById(R.id.content_view);
		view_title = (RelativeLayout) view.findViewById(R.id.view_title);
		view_title.setVisibility(View.GONE);

		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				loadData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				new Thread(new Runnable() {
					public void run() {
						// After the first load pageNo is 1, so this requests page "2" with size
						// "10".
						pageNo = pageNo + 1;
						listinfo = fa.data(pageNo + "", pageSize + "", handler);
						for (int i = 0; i < listinfo.size(); i++) {
							listif.add(listinfo.get(i));
						}
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(111);
					}
				}).start();

			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 更新数据
				adapter = new FragmentActivityAdapter(getActivity(), listif);
				listView.setAdapter(adapter);

				break;
			case 1:// 展示数据
				adapter = new FragmentActivityAdapter(getActivity(), listif);
				listView.setAdapter(adapter);
				break;
			case 2:
				// Count grows by the size of the page just fetched: 10 rows plus a page of 10
				// gives 20. This case uses the adapter created by message 0.
				adapter.count += listinfo.size();
				PromptManager.closeProgressDialog();
				adapter.notifyDataSetChanged();
				break;
			case 111:
				// Both finish calls run whichever gesture started the fetch.
				ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);// 下拉刷新完成标示
				ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);// 上拉刷新完成标示
				break;
			}
		}
	};
}
