/*
 * Runs one push-registration report off the main thread. The constructor keeps the eight strings
 * PushDao needs, and doInBackground passes them to addPushUser.
 */
package com.obvitec.mjuyantickets.custom;

import android.app.Activity;

/**
 * 向 addpushuser 上报推送注册信息. The activity, the second flag and isShow are taken as the
 * callers pass them; PushDao sends neither.
 */
public class PushTask extends MyAsyncTask<Void, Void, String[]> {
	private String ttoken;
	private String regid;
	private String alias;
	private String userid;
	private String username;
	private String userstatus;
	private String systemtype;
	private String devicecode;

	public PushTask(String ttoken, Activity activity, String regid, String alias, String userid,
			String username, String userstatus, String flag, boolean isShow, String systemtype, String devicecode) {
		this.ttoken = ttoken;
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
		this.devicecode = devicecode;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			// The argument order must follow PushDao's constructor. All eight are strings, so the
			// compiler would not notice two of them swapped.
			return new PushDao(ttoken, regid, alias, userid, username, userstatus, systemtype, devicecode).addPushUser();
		} catch (JyException e) {
			e.printStackTrace();
		}
		// A JyException is printed and becomes a null result; nothing is retried.
		return null;
	}
}
