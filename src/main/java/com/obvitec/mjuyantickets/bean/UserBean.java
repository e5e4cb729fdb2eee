/*
 * Holds one user's profile, with every value kept as a string, numbers and flags included.
 */
package com.obvitec.mjuyantickets.bean;

/**
 * 用户信息. Gson 按字段名读写 (数据库的 json 列, userinfo 接口), 字段名同 UserSPTask 的键.
 */
public class UserBean {
	/**
	 * Renaming a field changes the JSON key it is read and written under, so values already stored
	 * in the json column under the old key stop being read. Accessor names such as getUserName
	 * play no part in this.
	 */
	private String username;
	private String domain;
	/**
	 * The capitalised spellings are the exact JSON keys. The setters assign them without "this."
	 * because their parameters start in lower case.
	 */
	private String IsOpenEntityShop;
	private String UserId;
	private String IsOpenWpMall;
	private String mobile;
	private String shopname;
	private String shopurl;
	private String usersave;
	private String dialogshowtime;

	public String getUserName() {
		return username;
	}
	public void setUserName(String username) {
		this.username = username;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getIsOpenEntityShop() {
		return IsOpenEntityShop;
	}
	public void setIsOpenEntityShop(String isOpenEntityShop) {
		IsOpenEntityShop = isOpenEntityShop;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getIsOpenWpMall() {
		return IsOpenWpMall;
	}
	public void setIsOpenWpMall(String isOpenWpMall) {
		IsOpenWpMall = isOpenWpMall;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public String getShopurl() {
		return shopurl;
	}
	public void setShopurl(String shopurl) {
		this.shopurl = shopurl;
	}
	public String getUserSave() {
		return usersave;
	}
	public void setUserSave(String usersave) {
		this.usersave = usersave;
	}
	public String getDialogShowTime() {
		return dialogshowtime;
	}
	public void setDialogShowTime(String dialogshowtime) {
		this.dialogshowtime = dialogshowtime;
	}
}
