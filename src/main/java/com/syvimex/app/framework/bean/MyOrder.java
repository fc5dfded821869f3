/*
 * Mutable order bean filled through setters. It carries the order code, creation time, total
 * price, status and its products as a shoppingCart list of GoodsInOrder.
 */
package com.syvimex.app.framework.bean;

import java.util.List;

/**
 * 我的订单（orderPrint/searchMyOrderList 的一行）
 */
public class MyOrder {

	private String id;
	private String orderCode;
	private String createTime;
	private String price;
	/**
	 * Status is a string, and its values are not interpreted here.
	 */
	private String status;
	private String userId;
	/**
	 * Null until it is set; getShoppingCart returns the stored list itself, so changes made
	 * through that list change this order.
	 */
	private List<GoodsInOrder> shoppingCart;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<GoodsInOrder> getShoppingCart() {
		return shoppingCart;
	}

	public void setShoppingCart(List<GoodsInOrder> shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
}
