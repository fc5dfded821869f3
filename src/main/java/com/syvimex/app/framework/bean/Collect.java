/*
 * Immutable record of one collected product, set in full by the constructor and read through
 * getters.
 */
package com.syvimex.app.framework.bean;

/**
 * 收藏的作品：收藏id、作品id、材质图、名称、价格、颜色、尺寸（长*宽*高）
 */
public class Collect {

	private String productid;
	private String image;
	private String name;
	private String price;
	private String color;
	/**
	 * The size is one preformatted string, not three numbers, so nothing here can compute with it.
	 */
	private String lwh;

	public Collect(String id, String productid, String image, String name, String price, String color, String lwh) {
		this.productid = productid;
		this.image = image;
		this.name = name;
		this.price = price;
		this.color = color;
		this.lwh = lwh;
	}

	public String getProductid() {
		return productid;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getColor() {
		return color;
	}

	public String getLwh() {
		return lwh;
	}
}
