// Stand-in for the share service SDK (not served): the WeChat share handler.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.ShareHandler;

public class UMWXHandler extends ShareHandler {
	public UMWXHandler(Activity activity, String appId) {
		super("weixin");
	}
}
