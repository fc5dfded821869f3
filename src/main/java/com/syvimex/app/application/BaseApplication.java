package com.syvimex.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.bean.MapList;
import com.syvimex.app.framework.bean.ShopCar;
import com.syvimex.app.framework.bean.Size;
import com.syvimex.app.framework.bean.Textures;
import com.syvimex.app.login.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 全局会话：登录信息、页面之间传递的列表、当前位置；记录打开的 Activity 以便 quit() 全部关闭。
 * 登录状态保存在 SharedPreferences "login"（isLogin, id, token, mobile），位置保存在 "location"（lat, lng）。
 */
public class BaseApplication extends Application {
	public static BaseApplication baseApplication;
	public static String id = "", token = "", mobile = "", useid = "";
	public static UserInfo user;
	public static String urls = "", imageUrl = "";
	public static String address_id = "", dy_id = "";
	public static double latitude, longitude;
	public static List<String> list_big_imgurl = new ArrayList<String>();
	public static List<String> list_small_imgurl = new ArrayList<String>();
	public static List<Textures> list_textures = new ArrayList<Textures>();
	public static List<Size> list_size = new ArrayList<Size>();
	public static List<ShopCar> list_ok = new ArrayList<ShopCar>();
	public static List<MapList> list_map = new ArrayList<MapList>();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return baseApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		baseApplication = this;
		// 服务器地址：系统属性 api.host 优先，否则取清单 meta-data api.host
		String host = System.getProperty("api.host");
		if (host == null || host.isEmpty()) {
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if (ai.metaData != null && ai.metaData.getString("api.host") != null) {
					host = ai.metaData.getString("api.host");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (host != null && !host.isEmpty()) {
			Contacts.HOST = host;
		}
		urls = imageUrl = Contacts.HOST;
		// 新进程：恢复保存的登录与位置，其余会话数据从空开始
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		id = sp.getString("id", "");
		token = sp.getString("token", "");
		mobile = sp.getString("mobile", "");
		useid = address_id = dy_id = "";
		user = null;
		SharedPreferences loc = getSharedPreferences("location", MODE_PRIVATE);
		latitude = parse(loc.getString("lat", "0"));
		longitude = parse(loc.getString("lng", "0"));
		list_big_imgurl = new ArrayList<String>();
		list_small_imgurl = new ArrayList<String>();
		list_textures = new ArrayList<Textures>();
		list_size = new ArrayList<Size>();
		list_ok = new ArrayList<ShopCar>();
		list_map = new ArrayList<MapList>();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
			public void onActivityDestroyed(Activity a) { activities.remove(a); }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		});
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isLogin() {
		return getSharedPreferences("login", MODE_PRIVATE).getBoolean("isLogin", false);
	}

	/** 登录成功后（id/token/mobile 已赋值）传 true 保存；退出登录传 false 清除 */
	public void setLoginStatus(boolean login) {
		getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isLogin", login)
				.putString("id", login ? id : "").putString("token", login ? token : "")
				.putString("mobile", login ? mobile : "").commit();
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public int getAppVersionCode() {
		PackageInfo pi = packageInfo();
		return pi == null ? 0 : pi.versionCode;
	}

	public String getAppVersionName() {
		PackageInfo pi = packageInfo();
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
	public boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles.trim());
	}

	public void setLonAndLatToSharedPref(String lat, String lng) {
		latitude = parse(lat);
		longitude = parse(lng);
		getSharedPreferences("location", MODE_PRIVATE).edit().putString("lat", lat).putString("lng", lng).commit();
	}

	/** 关闭所有打开的 Activity */
	public void quit() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
