/*
 * Immutable size option: size is the display text, while l, w and h keep each dimension as a
 * separate string for callers that need them one at a time.
 */
package com.syvimex.app.framework.bean;

/**
 * 作品尺寸：id、显示文字（长*宽*高）、长、宽、高
 */
public class Size {

	private String id;
	private String size;
	private String l;
	private String w;
	private String h;

	public Size(String id, String size, String l, String w, String h) {
		this.id = id;
		this.size = size;
		this.l = l;
		this.w = w;
		this.h = h;
	}

	public String getId() {
		return id;
	}

	public String getSize() {
		return size;
	}

	public String getL() {
		return l;
	}

	public String getW() {
		return w;
	}

	public String getH() {
		return h;
	}
}
