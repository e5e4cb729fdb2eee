// Stand-in for the share service SDK (not served): a share platform's handler; addToSocialSDK
// registers it under its platform name (a later one of the same name replaces it).
package com.umeng.socialize.sso;

import java.util.LinkedHashMap;

public class ShareHandler {
	public static final LinkedHashMap<String, ShareHandler> registered = new LinkedHashMap<String, ShareHandler>();

	private String platform;
	private boolean toCircle = false;

	protected ShareHandler(String platform) {
		this.platform = platform;
	}

	// Post to the circle (moments) of the platform instead of a chat
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		synchronized (registered) {
			registered.put(toCircle ? platform + "_circle" : platform, this);
		}
	}
}
