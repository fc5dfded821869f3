/*
 * Shows a swipeable carousel of images fetched from the server, with a row of dots marking the
 * current page and a button on the last page that opens Splash and closes this screen. During view
 * setup it stores the app version in the "code" preferences and sets "is" in "first" to false.
 * After setup, getImageLoop requests the image list. On a "200" reply the parsed GotoUrl list goes
 * to handler as message 22. The handler builds one ImageView per entry, reveals extra dots, and
 * only then attaches MyAdapter and MyPageChangeListener, which both read the list field the
 * handler assigns.
 */
package com.syvimex.app.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.BaseActivity;
import com.syvimex.app.framework.activity.Splash;
import com.syvimex.app.framework.bean.GotoUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LunBoActivity extends BaseActivity {

	private ViewPager viewPager;
	private Button but;
	private List<ImageView> imageViews;
	private List<View> dots;
	private int currentItem = 0;
	BitmapUtils bitmapUtils;
	/**
	 * Assigned only in handler; MyAdapter and MyPageChangeListener read it, so neither may be
	 * attached before message 22 is handled.
	 */
	List<GotoUrl> list;

	@Override
	public void setContentLayout() {

		setContentView(R.layout.view_lunbo);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Used by handler to load each page's image from its URL into a new ImageView.
		bitmapUtils = new BitmapUtils(LunBoActivity.this);

	}

	@Override
	public void initView() {
		SharedPreferences spPreferences = getSharedPreferences("first",
				MODE_PRIVATE);
		spPreferences.edit().putBoolean("is", false).commit();
		but = (Button) findViewById(R.id.but);
		viewPager = (ViewPager) findViewById(R.id.vp);
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		// These three dots are always tracked; handler adds v_dot3 and v_dot4 only for longer
		// lists.
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		int versionCode = baseApplication.getAppVersionCode();
		String versionName = baseApplication.getAppVersionName();
		rememberVersion(versionCode,versionName);
		rememberFirstLaunch(false);

	};

	public void rememberVersion(int versionCode,String versionName) {
		
		SharedPreferences sp = getSharedPreferences("code", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("appVersionCode", versionCode);
		edit.putString("versionName", versionName);
		edit.commit();
	}

	public void rememberFirstLaunch(boolean ses) {
		SharedPreferences sp = getSharedPreferences("first", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is", ses);
		edit.commit();
	}

	@Override
	public void dealLogicAfterInitView() {
		but.setOnClickListener(this);
		getImageLoop();

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.but:
			startActivity(new Intent(this, Splash.class));
			finish();

			break;

		default:
			break;
		}

	}
	
	/**
	 * 获取轮播图
	 */
	private void getImageLoop() {

		String url = Contacts.HOST + Contacts.GuideImageLoop;

		new HttpUtils().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						PromptManager.showToast(LunBoActivity.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						try {
							JSONObject jsobj = new JSONObject(resp.result);
							String code = jsobj.getString("code");
							if (code.equals("200")) {
								JSONArray ja = jsobj.getJSONArray("data");
								// This local list shadows the field, so the field is set only when
								// handler receives it, on the thread the activity was built on.
								List<GotoUrl> list = new ArrayList<GotoUrl>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jb = ja.getJSONObject(i);
									String id = jb.getString("id");
									String url = BaseApplication.urls + "/"
											+ jb.getString("gotoUrl");
									GotoUrl g = new GotoUrl(id, url);
									list.add(g);
								}
								Message mesg = new Message();
								mesg.what = 22;
								mesg.obj = list;
								handler.sendMessage(mesg);
							} else {
								PromptManager.showToast(LunBoActivity.this,
										"数据异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				list = (List<GotoUrl>) msg.obj;
				for (int i = 0; i < list.size(); i++) {
					ImageView imageView = new ImageView(LunBoActivity.this);
					bitmapUtils.display(imageView, list.get(i).getGotoUrl());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews.add(imageView);
				}
				// Example: five entries give dots 0 to 4, five tracked. With two entries the three
				// layout dots stay tracked, so index 2 is never highlighted.
				if (list.size()>3) {
					View v_dot3=findViewById(R.id.v_dot3);
					v_dot3.setVisibility(View.VISIBLE);
					dots.add(v_dot3);
				}
				if (list.size()>4) {
					View v_dot4=findViewById(R.id.v_dot4);
					v_dot4.setVisibility(View.VISIBLE);
					dots.add(v_dot4);
				}
				// Attached only after imageViews and list are filled, since getCount and
				// instantiateItem index into them.
				viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
				// 设置一个监听器，当ViewPager中的页面改变时调用
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
				handler.sendEmptyMessage(23);
			}
		};
	};

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches a page to its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			// Pages are all created up front in handler; this only adds the existing ImageView at
			// that index, and destroyItem removes it.
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no state, so the empty restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example: with four entries, selecting index 3 shows the button, and moving back to
			// any earlier page hides it again.
			if (position == list.size() - 1) {
				but.setVisibility(View.VISIBLE);
			} else {
				but.setVisibility(View.GONE);
			}

			currentItem = position;
			// The layout has five dots; pages past the fifth have none.
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}

			// Remembered so the next selection can reset this dot to the normal drawable.
			oldPosition = position;
		}

	}

}
