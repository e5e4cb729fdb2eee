/*
 * Keeps one record of the last successful device scan (type, number and date) in the DRIVERCHECK
 * shared preferences. Each save overwrites the previous record and writes it synchronously with
 * commit. Reading before any save yields empty strings in all three fields.
 */
package com.obvitec.mjuyantickets.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.MyApplication;

/**
 * 设备扫描记录存储操作
 * 
 */
public class DriverScanBeanSP {
	/**
	 * 插入或者更新 最后扫描成功记录的 设备信息
	 * 
	 * @param driverScanBean
	 */
	public static void addOrUpdateDriverScan(DriverScanBean driverScanBean) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.DRIVERCHECK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("type", driverScanBean.getCheckType());
		editor.putString("number", driverScanBean.getCheckNumber());
		editor.putString("date", driverScanBean.getCheckDate());
		

		
		editor.commit();

	}

	public static DriverScanBean getDriverScan() {
		DriverScanBean driverScanBean = new DriverScanBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.DRIVERCHECK, Context.MODE_PRIVATE);

		driverScanBean.setCheckDate(sp.getString("date", ""));
		driverScanBean.setCheckNumber(sp.getString("number",""));
		driverScanBean.setCheckType(sp.getString("type", ""));

		return driverScanBean;
	}

}
