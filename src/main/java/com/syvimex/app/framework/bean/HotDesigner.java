/*
 * Immutable designer entry set once in the constructor with user id, avatar address and display
 * name, each returned as given.
 */
package com.syvimex.app.framework.bean;

/**
 * 热门设计师：用户id、头像地址、昵称
 */
public class HotDesigner {

	private String id;
	private String url;
	private String realName;

	public HotDesigner(String id, String url, String realName) {
		this.id = id;
		this.url = url;
		this.realName = realName;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getRealName() {
		return realName;
	}
}
