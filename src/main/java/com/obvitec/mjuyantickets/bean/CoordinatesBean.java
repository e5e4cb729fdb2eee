/*
 * Carries one location fix with its place names, a time, and whether the fix was automatic. Beyond
 * its accessors, it only formats itself for a cookie.
 */
package com.obvitec.mjuyantickets.bean;

/**
 * 经纬度信息
 */
public class CoordinatesBean {
	private double geoLat;
	private double geoLng;
	private String province;
	private String city;
	private String district;
	private long time;
	private boolean isAuto;

	public double getGeoLat() {
		return geoLat;
	}
	public void setGeoLat(double geoLat) {
		this.geoLat = geoLat;
	}
	public double getGeoLng() {
		return geoLng;
	}
	public void setGeoLng(double geoLng) {
		this.geoLng = geoLng;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean isAuto() {
		return isAuto;
	}
	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	/** cookie coordinates 的值: 经度,纬度 */
	@Override
	public String toString() {
		// For geoLat 30.5 and geoLng 120.2 this gives "120.2,30.5". Doubles use Java's default
		// form, so a whole value such as 120 prints as "120.0".
		return geoLng + "," + geoLat;
	}
}
