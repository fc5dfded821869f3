/*
 * Holds the server base address and the relative API paths that callers add to it. A request URL
 * is HOST plus a path, often followed by a value. A path ending in ? expects query pairs next, and
 * one ending in = expects the bare value. The fields are public and not final, so a change at
 * runtime affects every later request built from them.
 */
package com.syvimex.app.contant;

public class Contacts {

	/**
	 * Every path below starts with a slash, so HOST must not end with one.
	 */
	public static String HOST = "http://203.0.113.1:8080";
	/**
	 * CommentActivity compares this as a string with the response's code field, so 200 becomes
	 * "200".
	 */
	public static final int ERROR_CODE_OK = 200;
	public static String Registration = "/3Dprint-api/api/users/reg?";// 注册
	public static String GetCode = "/3Dprint-api/api/users/getCode?";// 获取验证码
	public static String Login = "/3Dprint-api/api/users/login?";// 登录
	public static String LoginOut = "/3Dprint-api/index/loginOut";// 退出登录
	public static String FindUser = "/3Dprint-api/api/users/valiPhone?";
	public static String FindPass = "/3Dprint-api/api/users/updatePwd?";
	public static String FragmentActivity = "/3Dprint-api/api/activity/list?";// 获取全部活动参数
	public static String FragmentActivityDetail = "/3Dprint-api/api/activity/info?";// 获取活动详情
	public static String FirstList = "/3Dprint-api/api/product/";// 获取一级标签下商品
	public static String ImageLoop = "/3Dprint-api/api/imageLoop/list?type=1";// 首页广告条
	public static String GuideImageLoop = "/3Dprint-api/api/imageLoop/list?type=2";// 引导页广告条
	public static String ChageSex = "/3Dprint-api/api/users/updateSex";// 修改性别
	public static String ChageNicname = "/3Dprint-api/api/users/updateNickName";// 修改呢称
	public static String ShowMy = "/3Dprint-api/api/users/personal?userId=";// 获取个人中心参数
	public static String ChangePwd = "/3Dprint-api/api/users/updatePassword?userId=";// 更改密码
	public static String OneSort = "/3Dprint-api/api/label/roots";// 分类 一级
	public static String TwoSort = "/3Dprint-api/api/label/children?rootId=";// 分类 二级
	public static String HotDesigner = "/3Dprint-api/index/hotDesigner?";// 热门设计师
	public static String productDetail = "/3Dprint-api/api/product/productDetail?id=";// 商品详情
	public static String StoreDetail = "/3Dprint-api/api/userShop/findUserShop?userId=";// 店铺详情
	public static String Comment = "/3Dprint-api/api/comment/findComment?productId=";// 获取评论
	/**
	 * Posted with form body fields rather than a query string; CommentActivity sends type, fId,
	 * userType, content and, for logged-in users, userId.
	 */
	public static String PostComment = "/3Dprint-api/api/comment/comment";// 发表评论
	public static String Search = "/3Dprint-api/index/indexSearch?searchInfo=";// 搜索
	public static String Add = "/3Dprint-api/api/shoppingCart/joinShoopCart?";// 加入购物车
	public static String Del = "/3Dprint-api/api/shoppingCart/remove?";// 删除
	public static String ShopList = "/3Dprint-api/api/shoppingCart/list?userId=";// 查看购物车
	public static String ShopCarNum = "/3Dprint-api/api/shoppingCart/editNum?";// 编辑数量
	public static String AddCollect = "/3Dprint-api/api/collect/";// 加入/取消收藏
	/**
	 * Fetched with no parameters; ChoesAddressWindow reads the response's data array as objects
	 * with name and code.
	 */
	public static String Allprovinces = "/3Dprint-api/api/deliveryAddress/province";//所有省
	/**
	 * Citys takes a province code and Areas a city code; ChoesAddressWindow appends
	 * UiAddAddressActivity.ProCode and CityCode respectively.
	 */
	public static String Citys = "/3Dprint-api/api/deliveryAddress/city?code=";//省下的市
	public static String Areas = "/3Dprint-api/api/deliveryAddress/address?code=";//市下的区
	public static String UserAddressList = "/3Dprint-api/api/deliveryAddress/userAddressList?userId=";//用户地址列表
	public static String AddAddress = "/3Dprint-api/api/deliveryAddress/save";
	public static String UpdateAddress = "/3Dprint-api/api/deliveryAddress/updateAddress";
	public static String DelAddress = "/3Dprint-api/api/deliveryAddress/remove?id=";
	public static String MyorderList = "/3Dprint-api/api/orderPrint/searchMyOrderList?userId=";//订单查看列表
	public static String MyorderDetail = "/3Dprint-api/api/orderPrint/orderInfo?orderId=";
	public static String CanselDetail = "/3Dprint-api/api/orderPrint/removeOrder?orderId=";
	public static String CommentDetail = "/3Dprint-api/api/comment/commentOrder";
	/**
	 * Already carries type=4 and ends in fId=, so the id is appended directly after it.
	 */
	public static String PrintSiteComment = "/3Dprint-api/api/printSite/saveComment?type=4&fId=";
	public static String Touxiang = "/3Dprint-api/api/users/updateAvatar";
	public static String DingDan = "/3Dprint-api/api/orderPrint/confirmOrder?shoppingCartIds=";
	public static String  StoreUi = "/3Dprint-api/api/userShop/designerProMany?";
	public static String DownBuy = "/3Dprint-api/api/shoppingCart/orderInfo?";
	
	
}
