/*
 * Builds the first page, with a banner pager and dot indicators at the top and three tabs below.
 * onCreateView wires the views, selects tab 0 and asks FirstClass for the banner and the product
 * list. The results arrive as Messages on the handler, which builds the banner or appends products
 * to list_all. Tab 0 shows the product grid in this layout, while tabs 1 and 2 are child fragments
 * added once into fragment_contentt and afterwards only shown or hidden, so their state survives
 * tab switches.
 */
package com.syvimex.app.framework.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.activity.UIDetailActivity;
import com.syvimex.app.framework.adapter.TopAdapter;
import com.syvimex.app.framework.bean.GotoUrl;
import com.syvimex.app.framework.bean.TopBean;
import com.syvimex.app.gogoing.FirstClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：轮播广告条（imageLoop type 1，带圆点），下方三个标签：精品作品网格（FirstClass.getFirstList +
 * TopAdapter）、热门设计师（子Fragment UiDesigner）、活动（子Fragment UiActivity）。
 */
@SuppressLint("NewApi")
public class FirstPage extends Fragment implements View.OnClickListener {
	private static final String LABEL_ALL = "0";// 全部标签
	private static final String STICK = "1";// 推荐作品在前
	private ViewPager myViewPager;
	private LinearLayout ll_point;
	private GridView list_top;
	/**
	 * Indexed by tab, so rbs[i] and backs[i] belong to tab i, in the same order as the index
	 * passed to selectTab.
	 */
	private RadioButton[] rbs = new RadioButton[3];
	private View[] backs = new View[3];
	private UiDesigner uiDesigner;
	private UiActivity uiActivity;
	private BitmapUtils bitmapUtils;
	private TopAdapter adapter;
	/**
	 * Grows with each list message and is never cleared here, so repeated requests add rows after
	 * the earlier ones.
	 */
	private List<TopBean> list_all = new ArrayList<TopBean>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dots = new ArrayList<View>();
	/**
	 * Set once in onCreateView before the first request, and used both as the adapter's cell width
	 * and as its item height, so the cells are square.
	 */
	private int itemWidth;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:// 轮播图
				PromptManager.closeProgressDialog();
				showBanner((List<GotoUrl>) msg.obj);
				break;
			case 1:// 作品列表
				list_all.addAll((List<TopBean>) msg.obj);
				// The first batch creates the adapter on list_all itself. Later batches only raise
				// its count, because TopAdapter reports count rather than the list size, and then
				// notify. For example, 10 rows followed by 10 more give a count of 20.
				if (adapter == null) {
					adapter = new TopAdapter(getActivity(), list_all, bitmapUtils, itemWidth);
					adapter.setItemHeight(itemWidth);
					list_top.setAdapter(adapter);
				} else {
					adapter.count = list_all.size();
					adapter.notifyDataSetChanged();
				}
				break;
			case 0:// 请求结束
				PromptManager.closeProgressDialog();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_firstpage, container, false);
		myViewPager = (ViewPager) v.findViewById(R.id.myViewPager);
		ll_point = (LinearLayout) v.findViewById(R.id.ll_point);
		list_top = (GridView) v.findViewById(R.id.list_top);
		int[] rbIds = { R.id.rb_1, R.id.rb_2, R.id.rb_3 };
		int[] backIds = { R.id.view_rb_back1, R.id.view_rb_back2, R.id.view_rb_back3 };
		for (int i = 0; i < 3; i++) {
			rbs[i] = (RadioButton) v.findViewById(rbIds[i]);
			backs[i] = v.findViewById(backIds[i]);
			rbs[i].setOnClickListener(this);
		}
		bitmapUtils = new BitmapUtils(getActivity());
		// 两列，图片宽高各为屏宽一半减去边距
		itemWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2 - 20;
		list_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), UIDetailActivity.class).putExtra("id",
						list_all.get(position).getId()));
			}
		});
		myViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// There is one dot per page, so the dot at the selected index gets the focused
				// drawable and every other dot is reset.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
				}
			}
		});
		selectTab(0);
		FirstClass fc = new FirstClass(getActivity(), handler);
		fc.getImageLoop();
		fc.getFirstList(LABEL_ALL, 1, STICK, 1);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_1:
			selectTab(0);
			break;
		case R.id.rb_2:
			selectTab(1);
			break;
		case R.id.rb_3:
			selectTab(2);
			break;
		}
	}

	/** 0 精品作品，1 热门设计师，2 活动；子Fragment首次选中时创建，之后只显示/隐藏。 */
	private void selectTab(int index) {
		// Every tab is updated each time, so exactly one is checked, colored first_rb_1 and
		// underlined by its visible back view; the others keep their space as INVISIBLE.
		for (int i = 0; i < 3; i++) {
			rbs[i].setChecked(i == index);
			rbs[i].setTextColor(getResources().getColor(i == index ? R.color.first_rb_1 : R.color.first_rb_2));
			backs[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
		list_top.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Both existing child fragments are hidden first, so for index 0 none is shown, and for 1
		// or 2 only the chosen one is shown afterwards.
		if (uiDesigner != null) {
			ft.hide(uiDesigner);
		}
		if (uiActivity != null) {
			ft.hide(uiActivity);
		}
		if (index == 1) {
			if (uiDesigner == null) {
				uiDesigner = new UiDesigner();
				ft.add(R.id.fragment_contentt, uiDesigner);
			} else {
				ft.show(uiDesigner);
			}
		} else if (index == 2) {
			if (uiActivity == null) {
				uiActivity = new UiActivity();
				ft.add(R.id.fragment_contentt, uiActivity);
			} else {
				ft.show(uiActivity);
			}
		}
		ft.commit();
	}

	private void showBanner(List<GotoUrl> list) {
		imageViews.clear();
		dots.clear();
		ll_point.removeAllViews();
		// The dot side is 8 dp in pixels; at density 3.0 that is 24 pixels, with margins of 12
		// pixels on the left and right.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, list.get(i).getGotoUrl());
			imageViews.add(imageView);
			View dot = new View(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			// The first dot starts focused because the new pager opens on page 0, and
			// onPageSelected fires only on later page changes.
			dot.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			ll_point.addView(dot, lp);
			dots.add(dot);
		}
		// A new adapter is set on each call. It serves the prebuilt ImageViews, adding a page's
		// view on instantiate and removing it on destroy, and matches a view to its object by
		// identity.
		myViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
