/*
 * Plain holder for one signed-in account. After a login refresh, UserLoginDelay changes only its
 * expiry and passes the whole object back to AccountDBTask.
 */
package com.obvitec.mjuyantickets.bean;

/**
 * 账户: token, 过期时间(unix 秒), 用户
 */
public class AccountBean {
	private String accessToken;
	private String expiryDate;
	private UserBean user;

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
}
