/*
 * Immutable point record built in one constructor call. integral is an int, so the amount is a
 * whole number, and its sign comes from type, not from the number.
 */
package com.syvimex.app.framework.bean;

/**
 * 积分记录：日期、说明、type（服务器 type 不为"1"时为 true，即消费）、积分数
 */
public class Integral {

	private String time;
	private String action;
	private boolean type;
	private int integral;

	public Integral(String time, String action, boolean type, int integral) {
		this.time = time;
		this.action = action;
		this.type = type;
		this.integral = integral;
	}

	public String getTime() {
		return time;
	}

	public String getAction() {
		return action;
	}

	public boolean isType() {
		return type;
	}

	public int getIntegral() {
		return integral;
	}
}
