package com.syvimex.app.Uzi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView（放在 PullToRefreshLayout 里）。
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return atTop(this);
	}

	public boolean canPullUp() {
		return atBottom(this);
	}

	/** 空列表或第一行完整显示在顶部 */
	static boolean atTop(AbsListView v) {
		if (v.getCount() == 0 || v.getChildCount() == 0) {
			return true;
		}
		return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	/** 最后一项完整可见（空列表不能上拉） */
	static boolean atBottom(AbsListView v) {
		int n = v.getCount(), c = v.getChildCount();
		if (n == 0 || c == 0) {
			return false;
		}
		View last = v.getChildAt(c - 1);
		return v.getLastVisiblePosition() == n - 1 && last.getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
