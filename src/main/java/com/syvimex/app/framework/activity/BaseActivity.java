package com.syvimex.app.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;

/**
 * 所有页面的基类：onCreate 依次调用 setContentLayout、注入 @ViewInject 字段、dealLogicBeforeInitView、
 * initView、dealLogicAfterInitView；自身是点击监听器，点击交给 onClickEvent。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	public BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApplication = BaseApplication.getInstance();
		setContentLayout();
		ViewUtils.inject(this);
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	/** 设置布局（setContentView） */
	public abstract void setContentLayout();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View view);

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public void showToast(String msg) {
		PromptManager.showToast(this, msg);
	}
}
