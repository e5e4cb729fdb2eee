// Stand-in for the share service SDK (not served): the Laiwang share handler.
package com.umeng.socialize.laiwang.controller;

import android.app.Activity;

import com.umeng.socialize.sso.ShareHandler;

public class UMLWHandler extends ShareHandler {
	private String messageFrom;

	public UMLWHandler(Activity activity, String appId, String appSecret) {
		super("laiwang");
	}

	// The app the shared message says it comes from
	public void setMessageFrom(String from) {
		messageFrom = from;
	}
}
