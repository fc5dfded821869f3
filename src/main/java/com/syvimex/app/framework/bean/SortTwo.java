/*
 * Immutable second-level category with image address, name and id; the parent id argument is
 * accepted but not stored.
 */
package com.syvimex.app.framework.bean;

/**
 * 二级分类：图片地址、名称、父id、id
 */
public class SortTwo {

	private String img_url;
	private String name;
	private String id;

	public SortTwo(String img_url, String name, String pid, String id) {
		this.img_url = img_url;
		this.name = name;
		this.id = id;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
