/*
 * Shows a paged list of FragmentActivityBean rows with pull-to-refresh and load-more. Each fetch
 * runs fa.data on a new worker thread and copies the returned page into listif. The worker then
 * posts message codes to handler: 0 builds the adapter over listif, 2 grows the adapter's count
 * after a load-more, and 111 ends both the refresh and load-more animations. The refresh path and
 * the load-more path share pageNo, listif and listinfo. Tapping a row opens ActivityDetail.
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

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.framework.activity.ActivityDetail;
import com.syvimex.app.framework.adapter.FragmentActivityAdapter;
import com.syvimex.app.framework.bean.FragmentActivityBean;
import com.syvimex.app.gogoing.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Activities extends Fragment {
	private PullToRefreshLayout ptrl;
	 private ListView listView;
	private List<FragmentActivityBean> listinfo;
	private boolean isFirstIn = true;
	private FragmentActivityAdapter adapter;
	private List<FragmentActivityBean> listif;
	private int pageNo = 1;
	private int pageSize = 10;
	
	FragmentActivity fa;
	/**
	 * Handler() with no Looper argument binds to the Looper of the thread that constructs the
	 * fragment, so these cases touch views on that thread and not on the workers.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter = new FragmentActivityAdapter(getActivity(),listif);
				listView.setAdapter(adapter);
				break;
			case 1:
				adapter = new FragmentActivityAdapter(getActivity(),listif);
				listView.setAdapter(adapter);
				break;
			case 2://上拉加载
				// The worker has already appended the load-more rows to listif; this adds that
				// page's size to the adapter's count, so a full page adds 10.
				adapter.count+=listinfo.size();
				adapter.notifyDataSetChanged();
				break;
			case 111:
				ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
				ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.fragment_activities,
				container, false);
		findView(messageLayout);
		// fa must exist before loadData, whose worker thread calls fa.data.
		fa = new FragmentActivity(getActivity());
		loadData();//刷新的数据
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ActivityDetail.class);
				// The "id" extra carries the row's getLocalUrl value.
				intent.putExtra("id", ((FragmentActivityBean) parent.getItemAtPosition(position)).getLocalUrl());
				intent.putExtra("name", ((FragmentActivityBean) parent.getItemAtPosition(position)).getTitle());
				getActivity().startActivity(intent);
			}
		});
		return messageLayout;
	}

	private void loadData() {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Resetting to 1 and replacing listif makes a refresh drop earlier pages, and the
				// next load-more then asks for page 2.
				pageNo=1;
				listif = new ArrayList<FragmentActivityBean>();
				listinfo = fa.data(pageNo + "", pageSize + "", handler);
				for(int i=0;i<listinfo.size();i++){
					listif.add(listinfo.get(i));
				}
				// Message 0 is queued before 111, so the adapter is set before the refresh
				// indicator is finished.
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(111);
			}
		}).start();
		

	}

	private void findView(View v) {
		ptrl = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		listView = (ListView) v.findViewById(R.id.content_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				loadData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						//上拉加载数据
						pageNo=pageNo+1;
						// pageNo was bumped just above, so the first load-more after a refresh
						// asks for page "2" with size "10".
						listinfo = fa.data(pageNo + "", pageSize + "", handler);
						for(int i=0;i<listinfo.size();i++){
							listif.add(listinfo.get(i));
						}
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(111);
					}
				}).start();
				
			}
		});

	}

	
}
