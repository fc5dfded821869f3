/*
 * Hosts five tab fragments in one container and switches between them from a row of radio buttons.
 * Each click maps to an index for setTabSelection. In one transaction, it hides every fragment
 * created so far, then adds the chosen one on its first visit or shows it later. Each fragment is
 * therefore built at most once and keeps its state while hidden. The screen opens on the cart tab,
 * index 2.
 */
package com.syvimex.app.framework.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.syvimex.app.R;
import com.syvimex.app.framework.fragment.Activities;
import com.syvimex.app.framework.fragment.BuyCar;
import com.syvimex.app.framework.fragment.FirstPage;
import com.syvimex.app.framework.fragment.My;
import com.syvimex.app.framework.fragment.Sort;

/**
 * 程序主界面
 */

public class Main extends BaseActivity {
	private RadioButton firstpage_layout;
	private RadioButton sort_layout;
	private RadioButton buycar_layout;
	private RadioButton activities_layout;
	private RadioButton my_layout;

	private FirstPage firstPage;
	private Sort sort;
	private BuyCar buycar;
	private Activities activities;
	private My my;
	private FragmentManager fragmentManager;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.main_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		firstpage_layout = (RadioButton) findViewById(R.id.firstpage_layout);
		sort_layout = (RadioButton) findViewById(R.id.sort_layout);
		buycar_layout = (RadioButton) findViewById(R.id.buycar_layout);
		activities_layout = (RadioButton) findViewById(R.id.activities_layout);
		my_layout = (RadioButton) findViewById(R.id.my_layout);

		firstpage_layout.setOnClickListener(this);
		sort_layout.setOnClickListener(this);
		buycar_layout.setOnClickListener(this);
		activities_layout.setOnClickListener(this);
		my_layout.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

		// The manager must be set before the first setTabSelection call, which uses it.
		fragmentManager = getFragmentManager();
		setTabSelection(2);
		// The tab is chosen in code, so the matching button is checked here by hand to agree with
		// it.
		buycar_layout.setChecked(true);

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.firstpage_layout:
			setTabSelection(0);
			break;
		case R.id.sort_layout:
			setTabSelection(1);
			break;
		case R.id.buycar_layout:
			setTabSelection(2);
			break;
		case R.id.activities_layout:
			setTabSelection(3);
			break;
		case R.id.my_layout:
			setTabSelection(4);
			break;

		default:
			break;
		}

	}

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示分类，2表示购物车，3表示活动，其他表示我的。
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有Fragment
		hideFragments(transaction);
		// Index 4 and any value outside 0 to 3 fall to the default branch and show the My tab.
		switch (index) {
		case 0:
			if (firstPage == null) {
				firstPage = new FirstPage();
				// The first visit adds the fragment to fragment_content; the field then stays
				// non-null, so later visits only show it.
				transaction.add(R.id.fragment_content, firstPage);
			} else {
				transaction.show(firstPage);
			}
			break;
		case 1:
			if (sort == null) {
				sort = new Sort();
				transaction.add(R.id.fragment_content, sort);
			} else {
				transaction.show(sort);
			}
			break;
		case 2:
			if (buycar == null) {
				buycar = new BuyCar();
				transaction.add(R.id.fragment_content, buycar);
			} else {
				transaction.show(buycar);
			}
			break;
		case 3:
			if (activities == null) {
				activities = new Activities();
				transaction.add(R.id.fragment_content, activities);
			} else {
				transaction.show(activities);
			}
			break;
		default:
		
			if (my == null) {
				my = new My();
				transaction.add(R.id.fragment_content, my);
			} else {
				transaction.show(my);
			}
			break;
		}
		transaction.commit();
	}

	private void clearSelection() {

	}

	/**
	 * Null fields are skipped because those fragments were never added; hiding all of them first
	 * leaves only the one shown afterwards visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (firstPage != null) {
			transaction.hide(firstPage);
		}
		if (sort != null) {
			transaction.hide(sort);
		}
		if (buycar != null) {
			transaction.hide(buycar);
		}
		if (activities != null) {
			transaction.hide(activities);
		}
		if (my != null) {
			transaction.hide(my);
		}
	}

}
