/*
 * Immutable print point, set entirely in the constructor. The position is two doubles, lat and
 * lng, while distance is ready-made display text, so sorting by distance needs either the
 * coordinates or parsing. leve stays a string, and MapAdapter parses it into a rating, falling
 * back to 0 when it cannot.
 */
package com.syvimex.app.framework.bean;

/**
 * 打印点：id、地址、logo、电话、名称、等级、纬度、经度、距离文字
 */
public class MapList {

	private String id;
	private String address;
	private String logo;
	private String phone;
	private String name;
	private String leve;
	private double lat;
	private double lng;
	private String distance;

	public MapList(String id, String address, String logo, String phone, String name, String leve, double lat, double lng, String distance) {
		this.id = id;
		this.address = address;
		this.logo = logo;
		this.phone = phone;
		this.name = name;
		this.leve = leve;
		this.lat = lat;
		this.lng = lng;
		this.distance = distance;
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getLogo() {
		return logo;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getLeve() {
		return leve;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getDistance() {
		return distance;
	}
}
