package com.syvimex.app.framework.config;

/**
 * Plain holder of app, device and request identity fields, all public and mutable.
 */
public class AppInfo {
	public String appKey;// 应用标识
	public String uid;// 用户标识
	public String ver;// 版本
	public String serverAddress;// 服务地址
	public String imei;// 设备标识
	public int appVersionCode; //应用版本
	public String os; //操作系统
	public String osVersion;//操作系统版本
	public String sourceId;// 来源标识
	public String imsi;//手机卡标识
	public String api_user; //用户名
	public String api_pwd; //秘钥
	public String crc; //平台接口顺序验证
}
