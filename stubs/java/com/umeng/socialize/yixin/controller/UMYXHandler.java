// Stand-in for the share service SDK (not served): the Yixin share handler.
package com.umeng.socialize.yixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.ShareHandler;

public class UMYXHandler extends ShareHandler {
	private boolean loadingDialog = true;

	public UMYXHandler(Activity activity, String appKey) {
		super("yixin");
	}

	public void enableLoadingDialog(boolean enable) {
		loadingDialog = enable;
	}
}
