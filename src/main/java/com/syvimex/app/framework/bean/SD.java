/*
 * Immutable product cell data; StoreAdapter shows its image, name and price, with the price kept
 * as text and displayed unchanged.
 */
package com.syvimex.app.framework.bean;

/**
 * 店铺/分类/搜索的作品格子：id、小图、价格、名称
 */
public class SD {

	private String id;
	private String image;
	private String price;
	private String name;

	public SD(String id, String image, String price, String name) {
		this.id = id;
		this.image = image;
		this.price = price;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getName() {
		return name;
	}
}
