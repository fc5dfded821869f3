/*
 * Startup screen that decides where the app goes first. It starts a network location request, then
 * reads a stored first-launch flag and the stored version code and name. When the app has been
 * opened before and either version value matches the running one, it runs an update check with
 * this screen's handler; otherwise it opens LunBoActivity and closes itself. A valid location fix
 * is written to app preferences and a delayed message is posted. Handler message 10 opens
 * MainActivity.
 */
package com.syvimex.app.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syvimex.app.R;
import com.syvimex.app.login.activity.LunBoActivity;
import com.syvimex.app.util.UpdateManagerUtil;

public class Splash extends BaseActivity implements AMapLocationListener{
	@ViewInject(R.id.splash_img)
	ImageView splash_img;
	private LocationManagerProxy mLocationManagerProxy;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Finishing after starting MainActivity removes the splash, so back does not return to
			// it.
			case 10:
				startActivity(new Intent(Splash.this, MainActivity.class));

				finish();
				break;

			default:
				break;
			}
		}

	};



	@Override
	public void setContentLayout() {

		setContentView(R.layout.splash);

	}

	@Override
	public void dealLogicBeforeInitView() {


	}

	@Override
	public void initView() {

		LatLng latLng =new LatLng(40.004271,116.404546);
		LatLng endlatLog = new LatLng(40.004379, 116.404363);
		AMapUtils.calculateLineDistance(latLng, endlatLog);
		init();

		//取出保存的自身版本号

		getVersion();
		//获得当前版本号
		int appVersionCode = baseApplication.getAppVersionCode();
		String versionName = baseApplication.getAppVersionName();

		boolean isFitst = getIsFitst();
		//判断是否第一次打开以及版本号是否一致
		if (!isFitst) {
			// Either matching value is enough: saved code 3 and name "1.2" against current code 4
			// and name "1.2" still takes the update-check path.
			if(appVersionCode == savedVersionCode || versionName.equals(savedVersionName)){

				//检测版本更新的方法
				UpdateManagerUtil updateManagerUtil = new UpdateManagerUtil(this);
				// A missing resource raised during the check is caught and printed, so the splash
				// stays open instead of crashing.
				try {
					updateManagerUtil.checkUpdate(handler);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}else {
				// Reached when neither the code nor the name matches the stored ones.
				startActivity(new Intent(this, LunBoActivity.class));
				finish();

			}

		}else {
			startActivity(new Intent(this, LunBoActivity.class));
			finish();
		}

	}
	//定位的初始化
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		// GPS is turned off, so only the network provider named "lbs" supplies the fix.
		mLocationManagerProxy.setGpsEnable(false);

	}
	/**
	 * 获取是否是第一次打开应用的方法
	 * @return 
	 */
	private boolean getIsFitst() {
		SharedPreferences sharedPreferences = getSharedPreferences("first", Context.MODE_PRIVATE);
		// Defaults to true when the key is absent, so a fresh install always goes to
		// LunBoActivity.
		return sharedPreferences.getBoolean("is", true);
	}
	private Integer savedVersionCode;
	private String savedVersionName = "";
	private void getVersion() {
		SharedPreferences sharedPreferences = getSharedPreferences("code", Context.MODE_PRIVATE);
		// Defaults of 1 and "1.0" apply when nothing was saved yet.
		savedVersionCode = sharedPreferences.getInt("appVersionCode", 1);
		savedVersionName = sharedPreferences.getString("versionName", "1.0");

	}
	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {


	}


	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	@Override
	public void onLocationChanged(AMapLocation location) {

		// Only a non-null fix whose error code is 0 is used; anything else is ignored.
		if (location != null&&location.getAMapException().getErrorCode() == 0) {
			Double geoLat = location.getLatitude();

			Double geoLng = location.getLongitude();
			handler.sendEmptyMessageDelayed(0,2000);

			// Coordinates are stored as strings, made by concatenating each Double with an empty
			// string.
			baseApplication.setLonAndLatToSharedPref(geoLat+"", geoLng+"");

		}

	}

}
