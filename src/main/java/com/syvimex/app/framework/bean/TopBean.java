/*
 * Immutable product entry for the first page grid, read through getters. The price is a boxed
 * Double, while the sales, view and comment counts stay strings.
 */
package com.syvimex.app.framework.bean;

/**
 * 首页作品：id、作者id、名称、作者、价格、大图、小图、销量、浏览数、评论数
 */
public class TopBean {

	private String id;
	private String name;
	private String userName;
	private Double price;
	private String smallImage;
	private String xiaoliang;
	private String look;
	private String pinglun;

	/**
	 * Takes ten arguments, but userId and bigImage are not stored and have no getter; the other
	 * eight map one to one to fields.
	 */
	public TopBean(String id, String userId, String name, String userName, Double price, String bigImage, String smallImage, String xiaoliang, String look, String pinglun) {
		this.id = id;
		this.name = name;
		this.userName = userName;
		this.price = price;
		this.smallImage = smallImage;
		this.xiaoliang = xiaoliang;
		this.look = look;
		this.pinglun = pinglun;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public Double getPrice() {
		return price;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public String getXiaoliang() {
		return xiaoliang;
	}

	public String getLook() {
		return look;
	}

	public String getPinglun() {
		return pinglun;
	}
}
