/*
 * One shopping cart line holding store, product and cart ids along with display fields. Every
 * field except nums is fixed by the constructor. nums is the only one with a setter, so changing
 * the quantity changes this object in place.
 */
package com.syvimex.app.framework.bean;

/**
 * 购物车的一行
 */
public class ShopCar {

	private String store_name;
	private String img_url;
	private String name;
	private String price;
	private String lwh;
	private String color;
	private String textureName;
	private String nums;
	private String productId;
	private String storeId;
	private String id;

	/**
	 * Takes eleven string arguments in a fixed order, with store_name first and id last; two
	 * swapped arguments still compile because all share one type.
	 */
	public ShopCar(String store_name, String img_url, String name, String price, String lwh, String color, String textureName, String nums, String productId, String storeId, String id) {
		this.store_name = store_name;
		this.img_url = img_url;
		this.name = name;
		this.price = price;
		this.lwh = lwh;
		this.color = color;
		this.textureName = textureName;
		this.nums = nums;
		this.productId = productId;
		this.storeId = storeId;
		this.id = id;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getLwh() {
		return lwh;
	}

	public String getColor() {
		return color;
	}

	public String getTextureName() {
		return textureName;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getProductId() {
		return productId;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getId() {
		return id;
	}
}
