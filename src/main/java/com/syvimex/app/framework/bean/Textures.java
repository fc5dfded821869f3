/*
 * Immutable texture record. The colors arrive already split into an array, and getColor returns
 * that same array, so writing into it changes this object. price is a boxed Double and may be
 * null, and unboxing a null price in arithmetic throws.
 */
package com.syvimex.app.framework.bean;

/**
 * 材质：id、颜色（逗号分开的颜色拆成的数组）、图片、材质名、单价、密度
 */
public class Textures {

	private String textures_id;
	private String[] color;
	private String image;
	private String material;
	private Double price;
	private String density;

	public Textures(String textures_id, String[] color, String image, String material, Double price, String density) {
		this.textures_id = textures_id;
		this.color = color;
		this.image = image;
		this.material = material;
		this.price = price;
		this.density = density;
	}

	public String getTextures_id() {
		return textures_id;
	}

	public String[] getColor() {
		return color;
	}

	public String getImage() {
		return image;
	}

	public String getMaterial() {
		return material;
	}

	public Double getPrice() {
		return price;
	}

	public String getDensity() {
		return density;
	}
}
