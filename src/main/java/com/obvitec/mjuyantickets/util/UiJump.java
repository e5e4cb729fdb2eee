/*
 * Starts the app's screens, writing onto the Intent the extras each target reads. The overloads
 * that take an Intent reuse the caller's Intent, so any extras the caller already put on it travel
 * along; setClass only replaces the target.
 */
package com.obvitec.mjuyantickets.util;

import android.app.Activity;
import android.content.Intent;

import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.activity.TabMainActivity;
import com.obvitec.mjuyantickets.activity.WelcomeActivity;

/**
 * Screen jumps, each with the extras its screen reads: WelcomeActivity reads none,
 * TabMainActivity "tabindex" (its tab pages set their own header and url), MainActivity "url"
 * and "headerType" ("isMainTab" stays false, "titleStr" comes from the page title).
 */
public class UiJump {

	/**
	 * Builds a fresh Intent, so the welcome screen gets no extras.
	 */
	public static void WelcomeGo(Activity activity, String headerType, String footerType) {
		activity.startActivity(new Intent(activity, WelcomeActivity.class));
	}

	public static void TabMainGo(Activity activity, String headerType, String footerType) {
		activity.startActivity(new Intent(activity, TabMainActivity.class));
	}

	// footerIndex is the tab to show
	public static void TabMainGo(Activity activity, Intent intent, String url, int footerIndex, String headerType) {
		TabMainHeaderGo(activity, intent, headerType, footerIndex);
	}

	public static void TabMainHeaderGo(Activity activity, Intent intent, String headerType, int tabindex) {
		intent.setClass(activity, TabMainActivity.class);
		intent.putExtra("tabindex", tabindex);
		activity.startActivity(intent);
	}

	public static void MainGo(Activity activity, String headerType, String url) {
		// A fresh Intent, so only "url" and "headerType" are sent.
		MainGo(activity, new Intent(), url, 0, headerType);
	}

	public static void MainGo(Activity activity, Intent intent, String url, int footerIndex, String headerType) {
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("headerType", headerType);
		activity.startActivity(intent);
	}
}
