package com.syvimex.app.Uzi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的 ScrollView（放在 PullToRefreshLayout 里）。
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean canPullDown() {
		return getScrollY() <= 0;
	}

	public boolean canPullUp() {
		return getChildCount() > 0 && getScrollY() >= getChildAt(0).getHeight() - getHeight();
	}
}
