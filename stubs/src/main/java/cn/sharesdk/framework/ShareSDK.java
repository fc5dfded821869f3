// Stand-in for ShareSDK's entry class: hands out the Platform named by its NAME.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		if (context == null) throw new IllegalStateException("ShareSDK.initSDK not called");
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo();
		if (QQ.NAME.equals(name)) return new QQ();
		if (Wechat.NAME.equals(name)) return new Wechat();
		return null;
	}
}
