// Stand-in for the share service SDK (not served): the QZone share handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends ShareHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super("qzone");
	}
}
