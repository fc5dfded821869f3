/*
 * Immutable comment row built in one constructor call. The getters return the stored strings
 * unchanged, including time, which is text and not a parsed date.
 */
package com.syvimex.app.framework.bean;

/**
 * 作品评论：昵称（游客为"游客"）、内容、时间、头像地址（游客为空）
 */
public class Comment {

	private String name;
	private String content;
	private String time;
	private String url;

	public Comment(String name, String content, String time, String url) {
		this.name = name;
		this.content = content;
		this.time = time;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
