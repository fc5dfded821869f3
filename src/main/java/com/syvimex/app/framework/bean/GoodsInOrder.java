/*
 * Mutable bean for one product line inside a MyOrder's shoppingCart list, holding name, texture
 * image, price, print count, the three dimensions, color and material. Every value is a String,
 * numbers included. Any arithmetic on price, printNum or the dimensions needs the caller to parse
 * them, and a malformed value fails at that point.
 */
package com.syvimex.app.framework.bean;

/**
 * 订单里的一件商品
 */
public class GoodsInOrder {

	private String id;
	private String productName;
	private String textureImage;
	private String price;
	private String printNum;
	/**
	 * Length, width and height are separate fields here, while Collect and ShopCar carry the size
	 * as one lwh string.
	 */
	private String length;
	private String width;
	private String height;
	private String color;
	private String material;

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getTextureImage() {
		return textureImage;
	}

	public void setTextureImage(String textureImage) {
		this.textureImage = textureImage;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrintNum() {
		return printNum;
	}

	public void setPrintNum(String printNum) {
		this.printNum = printNum;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}
}
