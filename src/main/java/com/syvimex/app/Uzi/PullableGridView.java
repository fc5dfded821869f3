package com.syvimex.app.Uzi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的 GridView（放在 PullToRefreshLayout 里）。
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return PullableListView.atTop(this);
	}

	public boolean canPullUp() {
		return PullableListView.atBottom(this);
	}
}
