/*
 * Runs once per process start, before any screen. onCreate records device and app facts into
 * AppConstants' static fields and installs a crash handler that writes a crash log before passing
 * the exception on. Code that reads those fields or getInstance() before onCreate has run sees
 * null.
 */
package com.obvitec.mjuyantickets.kit;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obvitec.mjuyantickets.bean.CrashLogBean;
import com.obvitec.mjuyantickets.custom.CrashLogDao;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyApplication extends Application {
	private static MyApplication instance;
	/** 崩溃处理只装一次 (同一进程里可能多次创建 Application, 如 Robolectric 的每个测试) */
	private static boolean crashHandlerSet = false;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initDeviceInfo();
		initCrashHandler();
	}

	/** 读取设备信息, 设备不给的值保持 null */
	private void initDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// These reads need the phone-state permission. A SecurityException leaves IMEI and
			// ICCID null, and startup continues.
			AppConstants.IMEI = tm.getDeviceId();
			AppConstants.ICCID = tm.getSimSerialNumber();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		AppConstants.PHONE_SIMOPERATOR = tm.getSimOperatorName();
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
		if (wifiInfo != null) {
			AppConstants.MAC = wifiInfo.getMacAddress();
		}
		AppConstants.PHONE_MANUFACTURER = Build.MANUFACTURER;
		AppConstants.PHONE_MODEL = Build.MODEL;
		AppConstants.ANDROID_VERSION = Build.VERSION.RELEASE;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Width then height in pixels for the current orientation, for example "1080*1920" on a
		// 1080 by 1920 portrait screen.
		AppConstants.PHONE_DISPLAYMETRICS = dm.widthPixels + "*" + dm.heightPixels;
		AppConstants.APP_VERSION = AppConstants.getPackInfo(this).versionName;
	}

	/** 未捕获的异常先写崩溃日志 (AppLogService 之后上传), 再交给原来的处理器 */
	private void initCrashHandler() {
		if (crashHandlerSet) {
			return;
		}
		crashHandlerSet = true;
		// Kept so the earlier handler still receives the exception after the crash log is written.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					CrashLogBean crashLogBean = new CrashLogBean();
					crashLogBean.setImei(AppConstants.IMEI);
					crashLogBean.setIccid(AppConstants.ICCID);
					crashLogBean.setMac(AppConstants.MAC);
					crashLogBean.setErrorText(sw.toString());
					crashLogBean.setAppType(2);
					new CrashLogDao(crashLogBean).write();
				} finally {
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			}
		});
	}
}
