/*
 * Holds one delivery address as mutable string fields with getters and setters. No field is
 * validated or given a default, so each one stays null until it is set. The region is stored at
 * three levels, province, city and county, each as a code plus its display text. Nothing here
 * keeps a code and its text consistent, so callers must set both together.
 */
package com.syvimex.app.framework.bean;

/**
 * 收货地址（deliveryAddress/userAddressList 的一行）
 */
public class Address {

	private String id;
	private String userId;
	private String deliveryUserName;
	private String phone;
	/**
	 * Province, city and county each pair a code field with a value field; for the county the
	 * field, getter and setter all spell it countyvalue, with a lowercase v.
	 */
	private String provinceCode;
	private String provinceValue;
	private String cityCode;
	private String cityValue;
	private String countyCode;
	private String countyvalue;
	private String address;
	private String postCode;
	/**
	 * Kept as a string, not a boolean, and its value is not checked here.
	 */
	private String ifDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeliveryUserName() {
		return deliveryUserName;
	}

	public void setDeliveryUserName(String deliveryUserName) {
		this.deliveryUserName = deliveryUserName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceValue() {
		return provinceValue;
	}

	public void setProvinceValue(String provinceValue) {
		this.provinceValue = provinceValue;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityValue() {
		return cityValue;
	}

	public void setCityValue(String cityValue) {
		this.cityValue = cityValue;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getCountyvalue() {
		return countyvalue;
	}

	public void setCountyvalue(String countyvalue) {
		this.countyvalue = countyvalue;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getIfDefault() {
		return ifDefault;
	}

	public void setIfDefault(String ifDefault) {
		this.ifDefault = ifDefault;
	}
}
