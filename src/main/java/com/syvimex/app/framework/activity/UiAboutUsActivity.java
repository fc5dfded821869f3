/*
 * Shows a fixed "about us" screen that sets its title and displays the installed app's version
 * name, read from PackageManager as "V" plus versionName; tapping the back image closes it.
 */
package com.syvimex.app.framework.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvimex.app.R;

/**
 * 关于我们
 */
public class UiAboutUsActivity extends BaseActivity {

	private ImageView img_finish;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		TextView t = (TextView) findViewById(R.id.text);
		TextView text = (TextView) findViewById(R.id.text_versionCode);
		t.setText("关于我们");
		PackageManager pm = this.getPackageManager();
		try {
			// Looks up this app's own package with no extra flags, so the catch block only logs.
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			// Concatenating with "" turns a null versionName into the text "null".
			String versionName = pi.versionName+"";
			text.setText("当前版本："+"V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		default:
			break;
		}
	}

}
