package com.syvimex.app.framework.bean;

/**
 * 轮播图：id 和完整图片地址
 */
public class GotoUrl {

	private String id;
	private String gotoUrl;

	public GotoUrl(String id, String gotoUrl) {
		this.id = id;
		this.gotoUrl = gotoUrl;
	}

	public String getId() {
		return id;
	}

	public String getGotoUrl() {
		return gotoUrl;
	}
}
