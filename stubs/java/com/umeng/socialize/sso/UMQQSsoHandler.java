// Stand-in for the share service SDK (not served): the QQ share handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends ShareHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super("qq");
	}
}
