/*
 * Immutable top-level category pairing an id with its display name.
 */
package com.syvimex.app.framework.bean;

/**
 * 一级分类
 */
public class SortOne {

	private String id;
	private String name;

	public SortOne(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
