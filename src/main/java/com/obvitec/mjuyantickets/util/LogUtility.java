/*
 * Builds device log beans from values cached in AppConstants plus a few live lookups: the network
 * label from NetWorkUtil, the saved coordinates from CoordinatesSPTask and the local IP from Tool.
 */
package com.obvitec.mjuyantickets.util;

import android.content.Context;

import com.obvitec.mjuyantickets.bean.CoordinatesBean;
import com.obvitec.mjuyantickets.bean.CoordinatesSPTask;
import com.obvitec.mjuyantickets.bean.MobileLogBean;
import com.obvitec.mjuyantickets.bean.RelegationLogBean;
import com.obvitec.mjuyantickets.kit.AppConstants;

public class LogUtility {
	/**
	 * The phone type joins manufacturer and model with no separator, so manufacturer ABC and model
	 * 123 give ABC123.
	 */
	public static MobileLogBean getMobileLog(Context pContext) {
		MobileLogBean mobileLog = new MobileLogBean();
		mobileLog.setImei(AppConstants.IMEI);
		mobileLog.setIccid(AppConstants.ICCID);
		mobileLog.setMac(AppConstants.MAC);
		mobileLog.setEdition(AppConstants.APP_VERSION);
		mobileLog.setTheirApp(10002);
		mobileLog.setMobileType(AppConstants.PHONE_MANUFACTURER
				+ AppConstants.PHONE_MODEL);
		mobileLog.setResolution(AppConstants.PHONE_DISPLAYMETRICS);

		mobileLog.setSystemType(1);
		mobileLog.setSystemEdition(AppConstants.ANDROID_VERSION);

		// Gives "wifi", "2G", "3G", "4G" or an empty string.
		mobileLog.setNetwork(NetWorkUtil.getNetTypeName(pContext));
		mobileLog.setOperators(AppConstants.PHONE_SIMOPERATOR);
		mobileLog.setCountry(0);
		mobileLog.setProvince(0);
		mobileLog.setCity(0);

		// The stored coordinates bean is dereferenced directly, so it must not be null.
		CoordinatesBean mCoordinatesBean = CoordinatesSPTask
				.getCoordinatesBean();
		mobileLog.setLng( mCoordinatesBean.getGeoLng() );
		mobileLog.setLat( mCoordinatesBean.getGeoLat() );
		mobileLog.setIp(Tool.getLocalIpAddress());
		return  mobileLog;
	}
	/**
	 * Carries only the device identifiers and the app version, with type fixed at 0.
	 */
	public static RelegationLogBean getRelegationLog(Context pContext) {
		RelegationLogBean relegationlog = new RelegationLogBean();
		relegationlog.setImei(AppConstants.IMEI);
		relegationlog.setIccid(AppConstants.ICCID);
		relegationlog.setMac(AppConstants.MAC);
		relegationlog.setType(0);
		relegationlog.setEdition(AppConstants.APP_VERSION);
		return relegationlog;
	}
}
