/*
 * Keeps the hosting activity for bridge methods. On newer Android, each method a page calls must
 * carry @JavascriptInterface.
 */
package com.obvitec.mjuyantickets.unit;

import android.app.Activity;

/**
 * The page's JavaScript bridge "Juyan" (registered by JyWebView). No page calls a method on it yet.
 */
public class JuyanInterfaceWebView {
	private Activity activity;

	public JuyanInterfaceWebView(Activity activity) {
		this.activity = activity;
	}
}
