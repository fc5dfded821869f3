/*
 * Hosts five tab fragments in one container and switches between them by hiding every fragment
 * created so far, then adding the chosen one on first use or showing it again later. At setup it
 * registers the device with the XG push library and a broadcast receiver for push messages, which
 * is unregistered in onDestroy. It also acts as an AMap LocationSource: fixes arrive in
 * onLocationChanged(Location) and are posted to a Handler that stores latitude and longitude in
 * BaseApplication's static fields. The back key opens a quit confirmation.
 */
package com.syvimex.app.framework.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.LocationSource;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.syvimex.app.R;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.fragment.Activities;
import com.syvimex.app.framework.fragment.BuyCar;
import com.syvimex.app.framework.fragment.FirstPage;
import com.syvimex.app.framework.fragment.My;
import com.syvimex.app.framework.fragment.Sort;
import com.syvimex.app.gogoing.MessageXGPush;
import com.syvimex.app.login.activity.LoginActivity;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements LocationSource,
		AMapLocationListener {

	private RadioButton firstpage_layout;
	private RadioButton sort_layout;
	private RadioButton buycar_layout;
	private RadioButton activities_layout;
	private RadioButton my_layout;
	/**
	 * Each tab fragment is created lazily on its first selection and then kept, so it is added to
	 * the container once and afterwards only hidden or shown.
	 */
	private FirstPage firstPage;
	private My my;
	private Activities activities;
	private BuyCar buycar;
	private Sort sort;
	private FragmentManager fragmentManager;
	/**
	 * Non-null only between activate and deactivate; activate uses it to avoid requesting updates
	 * twice.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	/**
	 * Registered in dealLogicAfterInitView and unregistered in onDestroy, so both calls must stay
	 * paired.
	 */
	private MessageXGPush mx;
	
	@Override
	public void setContentLayout() {

		setContentView(R.layout.main_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Context context = getApplicationContext();
		// The token is only printed; the outcome of registration is reported asynchronously
		// through the callback below.
		String tokenString = XGPushConfig.getToken(context);
		System.out.println("tokenString"+tokenString);
		XGPushManager.registerPush(context, new XGIOperateCallback()
		{
		@Override
		public void onSuccess(Object data, int flag) {
		Log.d("TPush", "注册成功，设备token为：" + data);
		}
		@Override
		public void onFail(Object data, int errCode, String msg) {
		Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
		}
		});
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

		// The manager must be assigned before setTabSelection, which opens a transaction at once;
		// selecting tab 0 makes the first page visible at startup.
		fragmentManager = getFragmentManager();
		setTabSelection(0);
		mx = new MessageXGPush();
		// The receiver only gets broadcasts carrying the push-message action.
		IntentFilter intentFilter = new IntentFilter("com.tencent.android.tpush.action.PUSH_MESSAGE");
		registerReceiver(mx,intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mx);
	}

	@Override
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.firstpage_layout:
			setTabSelection(0);
			break;
		case R.id.sort_layout:
			setTabSelection(1);
			break;
		case R.id.buycar_layout:
			// The cart tab is gated on login: when logged out, LoginActivity is opened and the
			// current tab stays selected.
			if (baseApplication.isLogin()) {
				setTabSelection(2);
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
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
	 * Indexes 0 to 3 map to firstPage, sort, buycar and activities, and any other value, including
	 * 4, selects my. For example, the first setTabSelection(2) creates and adds a BuyCar, and a
	 * later call just shows the same instance.
	 */
	private void setTabSelection(int i) {

		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after commit.
		hideFragments(transaction);
		switch (i) {
		case 0:
			if (firstPage == null) {
				firstPage = new FirstPage();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true for every key marks all key-downs as handled here, so back only opens the
		// dialog instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		return true;
	}

	private void showDialog() {

		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.thehomepage_logo)
				.setMessage("是否退出应用")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button quits; the negative button has a null
								// listener and just dismisses the dialog.
								baseApplication.quit();
							}
						}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// Re-clicks whichever button is checked so its click handling runs the tab selection
		// again. The cart button is re-clicked only while logged in, which avoids opening the
		// login screen on restart.
		if (firstpage_layout.isChecked()) {
			firstpage_layout.performClick();
		} else if (sort_layout.isChecked()) {
			sort_layout.performClick();
		} else if (buycar_layout.isChecked()) {
			if (baseApplication.isLogin()) {
				buycar_layout.performClick();
			} 
		} else if (activities_layout.isChecked()) {
			activities_layout.performClick();
		} else if (my_layout.isChecked()) {
			my_layout.performClick();
		}
	}



	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		
	}

	/**
	 * Keeps the map's listener and, on the first activation only, requests updates from the "lbs"
	 * provider with a 60*1000 = 60000 ms interval and a minimum distance of 10.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData("lbs", 60*1000, 10, this);
			
		}
	}

	@Override
	public void deactivate() {
		// Clears the listener and releases the proxy, then nulls it so a later activate builds a
		// new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there; message 0
	 * carries the location whose coordinates are stored in BaseApplication's static fields.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				AMapLocation amapLocation = (AMapLocation) msg.obj;
				BaseApplication.latitude =amapLocation.getLatitude();
				BaseApplication.longitude=amapLocation.getLongitude();
				Log.d("Taglan", BaseApplication.latitude+"--***-"+BaseApplication.longitude);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(Location amapLocation) {
		// Forwards a fix only while a listener is set, which means between activate and
		// deactivate, and only when the fix is non-null.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null) {
				Message msg = new Message();
				msg.what=0;
				msg.obj=amapLocation;
				handler.sendMessage(msg);
			}
		}
	}
}
