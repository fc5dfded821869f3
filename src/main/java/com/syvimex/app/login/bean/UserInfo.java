/*
 * Holds a user profile's nickname, sex and avatar address; the constructor sets all of them, and
 * afterwards only the nickname can be changed, through setUser_name.
 */
package com.syvimex.app.login.bean;

/**
 * 登录用户的个人资料（users/personal）：id、昵称、性别、头像地址
 */
public class UserInfo {

	private String user_name;
	private String sex;
	private String avatar;

	public UserInfo(String id, String user_name, String sex, String avatar) {
		this.user_name = user_name;
		this.sex = sex;
		this.avatar = avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getSex() {
		return sex;
	}

	public String getAvatar() {
		return avatar;
	}
}
