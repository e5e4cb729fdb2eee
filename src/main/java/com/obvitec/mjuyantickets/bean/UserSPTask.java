/*
 * Stores the logged-in user's profile as nine string keys in the USER_INFO shared preferences,
 * reads it back, and clears it. The "username" key is also what AccountDBTask.getAccountBean uses
 * to decide who is logged in. All writes go through commit, so they are saved synchronously.
 */
package com.obvitec.mjuyantickets.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.MyApplication;

/**
 * 用户信息存储操作
 * 
 */
public class UserSPTask {
	/**
	 * 插入或者更新 用户信息
	 * 
	 * @param user
	 *            用户
	 */
	public static void addOrUpdateUser(UserBean user) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Writing the user name here is what lets AccountDBTask.getAccountBean find this user's
		// database row.
		editor.putString("username", user.getUserName());
		editor.putString("domain", user.getDomain());
		editor.putString("IsOpenEntityShop", user.getIsOpenEntityShop());
		editor.putString("UserId", user.getUserId());
		editor.putString("IsOpenWpMall", user.getIsOpenWpMall());
		editor.putString("mobile", user.getMobile());
		editor.putString("shopname", user.getShopname());
		editor.putString("shopurl", user.getShopurl());
		editor.putString("usersave", user.getUserSave());
		editor.commit();

	}

	/**
	 * Missing keys read as empty strings, so the result is never null, even before any save or
	 * after deleteUser.
	 */
	public static UserBean getUserBean() {
		UserBean userBean = new UserBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);

		userBean.setDomain(sp.getString("domain", ""));
		userBean.setIsOpenEntityShop(sp.getString("IsOpenEntityShop", ""));
		userBean.setIsOpenWpMall(sp.getString("IsOpenWpMall",""));
		userBean.setMobile(sp.getString("mobile", ""));
		userBean.setUserId(sp.getString("UserId", ""));
		userBean.setUserName(sp.getString("username", ""));
		userBean.setShopname(sp.getString("shopname", ""));
		userBean.setShopurl(sp.getString("shopurl", ""));
		userBean.setUserSave(sp.getString("usersave", ""));
		return userBean;
	}
	
	/**
	 * 清除用户数据
	 */
	public static void deleteUser() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// The keys are set to empty strings rather than removed; an empty username is what
		// AccountDBTask.getAccountBean treats as logged out, so it returns null afterwards.
		editor.putString("username", "");
		editor.putString("domain", "");
		editor.putString("IsOpenEntityShop", "");
		editor.putString("UserId", "");
		editor.putString("IsOpenWpMall", "");
		editor.putString("mobile", "");
		editor.putString("shopname", "");
		editor.putString("shopurl", "");
		editor.putString("usersave", "");
		editor.commit();

	}
}
