/*
 * Shows designers in a paged, pull-to-refresh grid and opens StoreActivity for a tapped one.
 * DesignerClass gets this fragment's handler and is called with the page number and "16". Each
 * page arriving as message 0 is appended to list_all, which backs the single DesignerAdapter.
 * Message 1 hides the load-more view and ends both pull indicators. page and list_all are shared
 * by refresh, load-more and the handler.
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.activity.StoreActivity;
import com.syvimex.app.framework.adapter.DesignerAdapter;
import com.syvimex.app.framework.bean.HotDesigner;
import com.syvimex.app.gogoing.DesignerClass;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class UiDesigner extends Fragment {
	private DesignerClass dc;// 点击读取最新设计师信息
	private GridView gridView_designer;
	int columnWidth;
	DesignerAdapter adapter;
	List<HotDesigner> list;
	WindowManager wm;
	private RelativeLayout loadmore_view;
	private PullToRefreshLayout ptrl;// 设计师界面刷新控件

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// list holds only the newest page; list_all keeps all pages.
				list = (List<HotDesigner>) msg.obj;
				for (int i = 0; i < list.size(); i++) {
					list_all.add(list.get(i));
				}
				// Only the first response creates the adapter over list_all; later ones just sync
				// count to list_all.size() and notify, so list_all must stay the same instance.
				if(adapter==null){
					adapter = new DesignerAdapter(getActivity(), list_all);
					gridView_designer.setAdapter(adapter);
				}else{
					adapter.count=list_all.size();
					adapter.notifyDataSetChanged();
				}
			
				PromptManager.closeProgressDialog();
				
				// 布局完成后再设置条目高度
				gridView_designer.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							adapter.setItemHeight(columnWidth);
							gridView_designer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							
							
						}
					});
				
				
				break;
			case 1:
				loadmore_view.setVisibility(View.GONE);
				ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);// 下拉刷新完成标示
				ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);// 上拉刷新完成标示
				break;
			}
		}
	};
	/**
	 * Emptied only on refresh. It is declared after the handler, which reads it only when a
	 * message arrives.
	 */
	List<HotDesigner> list_all = new ArrayList<HotDesigner>();
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_designer, container, false);

		gridView_designer = (GridView) v.findViewById(R.id.gridView_designer);// 设计师gridview
		loadmore_view = (RelativeLayout) v.findViewById(R.id.loadmore_view);// 上拉刷新页面
		loadmore_view.setVisibility(View.GONE);
		wm = this.getActivity().getWindowManager();
		// On a 1080-pixel display each item is 270 pixels, a quarter of the width.
		columnWidth = wm.getDefaultDisplay().getWidth()/4 ;
		ptrl = ((PullToRefreshLayout) v.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				// Refresh empties list_all (and the grid showing it) and restarts at page 1 so the
				// next response replaces rather than appends.
				list_all.clear();
				if (adapter != null) {
					adapter.count = list_all.size();
					adapter.notifyDataSetChanged();
				}
				dc.HotDesigner(page, "16");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Shown here while a page loads; message 1 hides it again.
				loadmore_view.setVisibility(View.VISIBLE);

				// After pages 1 and 2 are loaded this requests page 3.
				page = page + 1;
				dc.HotDesigner(page, "16");

			}
		});
		httpget();

		// 点击设计师跳转到个人相关信息界面
		gridView_designer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The designer id is handed to StoreActivity through the static
				// BaseApplication.useid, not through an intent extra.
				BaseApplication.useid = list_all.get(position).getId();
				startActivity(new Intent(getActivity(), StoreActivity.class));

			}
		});
		return v;
	}

	private void httpget() {
		// Created with the handler so the results come back as the messages handled above.
		dc = new DesignerClass(getActivity(), handler);
		dc.HotDesigner(page, "16");
	}
}
