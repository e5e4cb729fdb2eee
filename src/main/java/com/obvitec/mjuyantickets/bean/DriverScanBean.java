/*
 * Plain holder for one device scan record. Every value, the count included, is kept as a string,
 * so callers parse it when they need a number.
 */
package com.obvitec.mjuyantickets.bean;

/**
 * 设备扫描记录: 结果, 张数, 时间
 */
public class DriverScanBean {
	private String checkType;
	private String checkNumber;
	private String checkDate;

	public String getCheckType() {
		return checkType;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
	public String getCheckNumber() {
		return checkNumber;
	}
	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}
	public String getCheckDate() {
		return checkDate;
	}
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}
}
