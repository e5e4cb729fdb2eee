package com.obvitec.mjuyantickets.util;

import android.content.Context;

import com.obvitec.mjuyantickets.bean.CoordinatesBean;
import com.obvitec.mjuyantickets.bean.CoordinatesSPTask;
import com.obvitec.mjuyantickets.bean.MobileLogBean;
import com.obvitec.mjuyantickets.bean.RelegationLogBean;
import com.obvitec.mjuyantickets.kit.AppConstants;

public class LogUtility {
	/**
	 * Builds a device log from AppConstants values. Country, province and city are always sent as
	 * 0.
	 */
	public static MobileLogBean getMobileLog(Context pContext) {
		MobileLogBean addMobileLogTask = new MobileLogBean();
		addMobileLogTask.setImei(AppConstants.IMEI);
		addMobileLogTask.setIccid(AppConstants.ICCID);
		addMobileLogTask.setMac(AppConstants.MAC);
		addMobileLogTask.setEdition(AppConstants.APP_VERSION);
		addMobileLogTask.setTheirApp(10002);
		addMobileLogTask.setMobileType(AppConstants.PHONE_MANUFACTURER
				+ AppConstants.PHONE_MODEL);
		addMobileLogTask.setResolution(AppConstants.PHONE_DISPLAYMETRICS);

		addMobileLogTask.setSystemType(1);
		addMobileLogTask.setSystemEdition(AppConstants.ANDROID_VERSION);

		addMobileLogTask.setNetwork(NetWorkUtil.getNetTypeName(pContext));
		addMobileLogTask.setOperators(AppConstants.PHONE_SIMOPERATOR);
		addMobileLogTask.setCountry(0);
		addMobileLogTask.setProvince(0);
		addMobileLogTask.setCity(0);

		// The result is dereferenced directly, so getCoordinatesBean must not return null.
		CoordinatesBean mCoordinatesBean = CoordinatesSPTask
				.getCoordinatesBean();
		addMobileLogTask.setLng( mCoordinatesBean.getGeoLng() );
		addMobileLogTask.setLat( mCoordinatesBean.getGeoLat() );
		addMobileLogTask.setIp(Tool.getLocalIpAddress());
		return  addMobileLogTask;
	}
	/**
	 * Uses the same device identifiers as getMobileLog, with type fixed at 0.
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
