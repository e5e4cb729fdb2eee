/*
 * Gathers the app-wide names for preferences, the database and the log files, the device facts
 * recorded at startup, and a few pieces of shared mutable state. Nearly everything is static. Only
 * the selected show id lives on the single instance that getInstance returns, so every caller
 * shares it.
 */
package com.obvitec.mjuyantickets.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obvitec.mjuyantickets.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 全局常量 */
public class AppConstants {
	/** SharedPreferences 名 */
	public static final String USER_INFO = "user_info";
	/**
	 * Changing any of these names makes the app open a new, empty preferences file instead of the
	 * existing one.
	 */
	public static final String APP_INFO = "app_info";
	public static final String COORDINATES = "coordinates";
	public static final String DRIVERCHECK = "drivercheck";

	/** 数据库 */
	public static final String SQLITE_DB_NAME = "mjuyantickets.db";
	/**
	 * MySQLiteHelper builds its CREATE TABLE statement from this name, so the table and this
	 * constant always agree.
	 */
	public static final String DB_TABLE_USER = "user";

	/** 日志目录, 以分隔符结尾 */
	public static final String COMMON_LOG_DIR = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "mjuyantickets" + File.separator + "log" + File.separator;
	/**
	 * Both log directories are built from the external storage path once, when the class is first
	 * loaded.
	 */
	public static final String OTHER_LOG_DIR = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "mjuyantickets" + File.separator + "otherlog" + File.separator;
	/** 日志文件名前缀, 同 MobileLogDao.write / CrashLogDao.write */
	public static final String LOG_NAME_MOBILE = "mobile-";
	public static final String LOG_NAME_CRASH = "crash-";

	/** 设备信息, 由 MyApplication 填写; 设备不给的值为 null */
	public static String IMEI;
	public static String ICCID;
	public static String MAC;
	public static String APP_VERSION;
	public static String PHONE_MANUFACTURER;
	public static String PHONE_MODEL;
	public static String PHONE_DISPLAYMETRICS;
	public static String ANDROID_VERSION;
	public static String PHONE_SIMOPERATOR;

	/** 打开着的页面, 退出登录时关闭 */
	public static List<Activity> m_MainActivity = new ArrayList<Activity>();
	public static List<Activity> exitNoticeActivities = new ArrayList<Activity>();

	public static boolean isCheckMap = false;

	/** 验票成功的提示音, 下标 = 张数 - 1 */
	public static int[] sound = { R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5,
			R.raw.sound6, R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10 };

	/**
	 * Looks up this app's own package with no flags, which is enough for versionName and
	 * versionCode.
	 */
	public static PackageInfo getPackInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AppConstants instance = new AppConstants();

	public static AppConstants getInstance() {
		return instance;
	}

	/** 选中的场次ID */
	private String showId;

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}
}
