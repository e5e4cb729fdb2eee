/*
 * Answers connectivity questions through ConnectivityManager: whether any network is connected,
 * whether the active one is Wi-Fi, its TYPE_* code, and a short generation label used in logs.
 * getNetTypeName checks Wi-Fi first and only then maps the active mobile subtype to 2G, 3G or 4G.
 */
package com.obvitec.mjuyantickets.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtil {
	private static String NETWORK_CLASS_WIFI = "Wifi";
	private static String NETWORK_CLASS_2_G = "2G";
	private static String NETWORK_CLASS_3_G = "3G";
	private static String NETWORK_CLASS_4_G = "4G";

	/**
	 * Scans all networks, not only the active one, and stops at the first connected entry; a null
	 * manager or list gives false.
	 */
	public static boolean isNetConnected(Context context) {
		boolean _isNetConnected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( cm != null ){
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if ( infos != null ){
				for ( NetworkInfo info : infos ){
					if ( info.isConnected() ){
						_isNetConnected = true;
						break;
					}
				}
			}
		}		
		return _isNetConnected;
	}
	
	/**
	 * whether connected wifi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the null check
		// turns that into false.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * get current network type (ConnectivityManager.TYPE_*), or -1 when not connected
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected()) ? networkInfo
				.getType() : -1;
	}
	/**
	 * "wifi", "2G", "3G", "4G", or empty when unknown
	 */
	public static String getNetTypeName(Context mContext) {
		String networkClass = "";
		if (isWifi(mContext)) {
			// Gives lowercase "wifi", which differs in case from NETWORK_CLASS_WIFI.
			networkClass = "wifi";
		} else {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// mobile network subtype (TelephonyManager.NETWORK_TYPE_*)
			int subtype = (networkInfo != null && networkInfo.isConnected()) ? networkInfo
					.getSubtype() : -1;
			// Any subtype not listed, including -1 for no connection, falls to default and leaves
			// the label empty. For example, LTE gives "4G", HSPA+ (HSPAP) gives "3G" and EDGE
			// gives "2G".
			switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkClass = NETWORK_CLASS_2_G;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkClass = NETWORK_CLASS_2_G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkClass = NETWORK_CLASS_2_G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkClass = NETWORK_CLASS_2_G;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkClass = NETWORK_CLASS_2_G;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				networkClass = NETWORK_CLASS_3_G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkClass = NETWORK_CLASS_4_G;
				break;
			default:
				break;
			}
		}
		return networkClass;
	}
}
