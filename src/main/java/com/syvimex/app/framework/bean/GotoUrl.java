/*
 * Immutable banner entry holding the image address; the id argument is not stored.
 */
package com.syvimex.app.framework.bean;

/**
 * 轮播图：id 和完整图片地址
 */
public class GotoUrl {

	private String gotoUrl;

	public GotoUrl(String id, String gotoUrl) {
		this.gotoUrl = gotoUrl;
	}

	public String getGotoUrl() {
		return gotoUrl;
	}
}
