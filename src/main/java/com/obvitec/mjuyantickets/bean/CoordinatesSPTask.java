/*
 * Saves the last known location (coordinates, province, city and district, a timestamp and an auto
 * flag) to the COORDINATES shared preferences and reads it back. Each save replaces all seven keys
 * and writes them synchronously with commit.
 */
package com.obvitec.mjuyantickets.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.MyApplication;

/**
 * 经纬度信息存储操作
 * 
 */
public class CoordinatesSPTask {
	/**
	 * 插入或者更新 经纬度信息
	 * 
	 * @param coordinatesBean
	 *            经纬度信息
	 */
	public static void addOrUpdateCoordinates(CoordinatesBean coordinatesBean) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.COORDINATES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// The doubles are stored as strings and parsed again in getCoordinatesBean.
		editor.putString("geoLat", String.valueOf(coordinatesBean.getGeoLat()));
		editor.putString("geoLng", String.valueOf(coordinatesBean.getGeoLng()));
		editor.putString("province", coordinatesBean.getProvince());
		editor.putString("city", coordinatesBean.getCity());
		editor.putString("district", coordinatesBean.getDistrict());
		editor.putLong("time", coordinatesBean.getTime());
		editor.putBoolean("isAuto", coordinatesBean.isAuto());
		
		
		editor.commit();

	}

	public static CoordinatesBean getCoordinatesBean() {
		CoordinatesBean coordinatesBean = new CoordinatesBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.COORDINATES, Context.MODE_PRIVATE);

		// With nothing saved, latitude and longitude read as 0.0, the text fields as empty
		// strings, time as 0, and isAuto as true.
		coordinatesBean.setGeoLat(Double.valueOf(sp.getString("geoLat","0")));
		coordinatesBean.setGeoLng(Double.valueOf(sp.getString("geoLng","0")));
		coordinatesBean.setProvince(sp.getString("province", ""));
		coordinatesBean.setCity(sp.getString("city", ""));
		coordinatesBean.setDistrict(sp.getString("district",""));
		coordinatesBean.setTime(sp.getLong("time", 0));
		coordinatesBean.setAuto(sp.getBoolean("isAuto", true));

		return coordinatesBean;
	}

}
