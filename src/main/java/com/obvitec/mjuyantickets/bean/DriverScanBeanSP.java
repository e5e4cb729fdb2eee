package com.obvitec.mjuyantickets.bean;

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
	 * @param coordinatesBean
	 */
	public static void addOrUpdateDriverScan(DriverScanBean coordinatesBean) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.DRIVERCHECK, 0);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("type", coordinatesBean.getCheckType());
		editor.putString("number", coordinatesBean.getCheckNumber());
		editor.putString("date", coordinatesBean.getCheckDate());
		

		
		editor.commit();

	}

	public static DriverScanBean getDriverScan() {
		DriverScanBean coordinatesBean = new DriverScanBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.DRIVERCHECK, 0);

		coordinatesBean.setCheckDate(sp.getString("date", ""));
		coordinatesBean.setCheckNumber(sp.getString("number",""));
		coordinatesBean.setCheckType(sp.getString("type", ""));

		return coordinatesBean;
	}

}
