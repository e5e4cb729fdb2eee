/*
 * A grab-bag of static helpers used across the app. It covers Base64 and MD5 encoding, string and
 * colour checks, URL query parsing and building, a typed wrapper over SharedPreferences, network
 * and login checks, clearing the WebView cache and cookies, and finding the device's IPv4 address.
 * All preference access goes through the MyApplication instance, so it must exist before those
 * helpers are called.
 */
package com.obvitec.mjuyantickets.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obvitec.mjuyantickets.activity.LoginActivity;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.kit.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small shared helpers: encoding, checks, preferences, network and WebView cleanup.
 */
public class Tool {
	/**
	 * A fixed UTF-8 charset makes the encodings independent of the platform default.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * A stored account (AccountDBTask) with a non-empty token.
	 */
	public static boolean isLogin() {
		AccountBean account = AccountDBTask.getAccountBean();
		return account != null && !TextUtils.isEmpty(account.getAccessToken());
	}

	// Base64 (NO_WRAP) of the UTF-8 bytes
	public static String encryptBase64(String str) {
		return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decoderBase64(String str) {
		// Android's Base64.decode throws IllegalArgumentException on input that is not valid
		// Base64.
		return new String(Base64.decode(str, Base64.NO_WRAP), UTF8);
	}

	// lower-case hex MD5 of the UTF-8 bytes
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff treats the byte as unsigned and %02x pads it, so the 16-byte digest
				// becomes 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this is not expected to happen.
			throw new RuntimeException(e);
		}
	}

	// 密码加密: md5(用户名 + 密码)
	public static String PasswordEncryption(String name, String pwd) {
		return md5(name + pwd);
	}

	/**
	 * null or blank
	 */
	public static boolean isEmptyString(String str) {
		// trim() strips spaces and control characters, so "  " counts as empty.
		return str == null || str.trim().length() == 0;
	}

	// #RRGGBB or #AARRGGBB
	public static boolean isColorValue(String str) {
		// The whole string must match, and a null str throws NullPointerException.
		return str.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
	}

	// digits only, not empty
	public static boolean isNumberValue(String str) {
		// There is no length limit, so true does not mean the digits fit in an int.
		return str != null && str.matches("[0-9]+");
	}

	public static int dp2px(Context context, float dp) {
		// The +0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The query after the first "?" as a map, e.g. "jy://Ticket?showid=5" gives showid=5 and a
	 * page title "名称?isPullToRefresh=1" gives isPullToRefresh=1. No "?" gives an empty map.
	 */
	public static Map<String, String> urlStringToMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int index = url.indexOf("?");
		if (index == -1) {
			return map;
		}
		// Values are not URL-decoded. A repeated key keeps its last value, and a value may contain
		// "=": "x?a=1&b&a=k=v" gives a="k=v" and b="". A bare "x?" gives the key "" with value "".
		for (String pair : url.substring(index + 1).split("&")) {
			int eq = pair.indexOf("=");
			if (eq == -1) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * URL-encoded (UTF-8) "k=v&k=v"; a null value is sent as empty.
	 */
	public static String urlMapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow the map's own iteration order, and URLEncoder writes a space as "+".
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	// Keeps a trailing empty piece, so "key|" gives two pieces.
	public static String[] SplitS(String str, String regex) {
		// regex is a regular expression, so a separator such as "|" or "." must be escaped. For
		// example, "a|b|" split on "\\|" gives "a", "b" and "".
		return str.split(regex, -1);
	}

	/**
	 * Stores a Boolean as boolean and anything else as its string, in the named preferences.
	 */
	public static void saveData(String key, Object value, String spName) {
		SharedPreferences.Editor editor = MyApplication.getInstance()
				.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Numbers and other types are stored as text, and null is stored as "null". So
			// saveData("n", 5, sp) followed by getData("n", 0, sp) returns the String "5".
			editor.putString(key, String.valueOf(value));
		}
		// commit writes before returning, so a getData call right after sees the new value.
		editor.commit();
	}

	// The default's type picks how the value is read.
	public static Object getData(String key, Object defValue, String spName) {
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		}
		// Any default that is not Boolean yields a String, which the caller must parse. If the key
		// holds a boolean, SharedPreferences throws ClassCastException here.
		return sp.getString(key, String.valueOf(defValue));
	}

	/**
	 * Whether the login screen is the top activity of the current task.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isLoginActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for. From Android 5.0 on, this returns only the caller's own
		// tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty()
				&& LoginActivity.class.getName().equals(tasks.get(0).topActivity.getClassName());
	}

	public static boolean NetworkAvailable(Context context) {
		return NetWorkUtil.isNetConnected(context);
	}

	public static boolean isWiFi() {
		return NetWorkUtil.isWifi(MyApplication.getInstance());
	}

	/**
	 * Deletes the WebView databases and the files under path (the page's database and app cache
	 * path); with clearCookie the WebView cookies go too.
	 */
	@SuppressWarnings("deprecation")
	public static void clearWebViewCache(boolean clearCookie, Activity activity, Context context, String path) {
		// deleteDatabase just returns false when a database does not exist.
		activity.deleteDatabase("webview.db");
		activity.deleteDatabase("webviewCache.db");
		deleteFile(new File(path));
		if (clearCookie) {
			// The sync manager must be created before CookieSyncManager.getInstance, which throws
			// otherwise.
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete. listFiles returns null
	 * for a plain file or a missing path, and a failed delete is ignored.
	 */
	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	/**
	 * The first non-loopback IPv4 address, or "" when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			// The first match in the order the system lists interfaces wins, and IPv6 addresses
			// are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
