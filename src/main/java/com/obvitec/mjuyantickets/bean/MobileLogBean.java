/*
 * Collects device and network facts for one phone-status log and persists the whole object with
 * Java serialization under OTHER_LOG_DIR on external storage. save writes it under a given name
 * and load rebuilds it from that name. delete removes the file named in fileName, which is the one
 * this object was last saved to or loaded from. Each step does nothing when external storage is
 * not mounted, and I/O and class-loading errors are printed rather than thrown.
 */
package com.obvitec.mjuyantickets.bean;

import android.os.Environment;

import com.obvitec.mjuyantickets.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 手机状态日志 */
public class MobileLogBean implements Serializable {
	private String imei;
	private String iccid;
	private String mac;
	private String edition;
	/**
	 * theirApp and systemType have setters but no getters. Their values still go into the
	 * serialized file along with every other field.
	 */
	private int theirApp;
	private String mobileType;
	private String resolution;
	private int systemType;
	private String systemEdition;
	private String network;
	private String operators;
	private int country;
	private int province;
	private int city;
	private double lng;
	private double lat;
	private String ip;

	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public void setTheirApp(int theirApp) {
		this.theirApp = theirApp;
	}
	public String getMobileType() {
		return mobileType;
	}
	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}
	public String getSystemEdition() {
		return systemEdition;
	}
	public void setSystemEdition(String systemEdition) {
		this.systemEdition = systemEdition;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public String getOperators() {
		return operators;
	}
	public void setOperators(String operators) {
		this.operators = operators;
	}
	public int getCountry() {
		return country;
	}
	public void setCountry(int country) {
		this.country = country;
	}
	public int getProvince() {
		return province;
	}
	public void setProvince(int province) {
		this.province = province;
	}
	public int getCity() {
		return city;
	}
	public void setCity(int city) {
		this.city = city;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	/** 已保存 */
	private boolean isSaved;
	/** 保存到或加载自的文件名 */
	private String fileName;

	public boolean isSaved() {
		return isSaved;
	}
	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	/** 保存到 OTHER_LOG_DIR 下的文件 */
	public void save(String file) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// Set before writeObject, so the name is also written into the file. It also lets
				// delete find the file even if the write fails partway.
				fileName = file;
				// new File(saveDir, file) here and the OTHER_LOG_DIR + file used by load and
				// delete name the same path, because the directory string ends with a separator.
				// An existing file of that name is overwritten.
				ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(saveDir, file)));
				os.writeObject(this);
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 从 OTHER_LOG_DIR 下的文件加载, 没有时返回空的日志 */
	public static MobileLogBean load(String file) {
		// Returned as it is when storage is unmounted, the file is absent, or reading throws. Its
		// fileName is null, so calling delete on it removes nothing.
		MobileLogBean mobileLogBean = new MobileLogBean();
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
				if (!loadFile.exists()) {
					return mobileLogBean;
				}
				ObjectInputStream is = new ObjectInputStream(new FileInputStream(loadFile));
				mobileLogBean = (MobileLogBean) is.readObject();
				is.close();
				// Replaces the name stored inside the file, so the object points at the file it
				// was actually read from.
				mobileLogBean.fileName = file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return mobileLogBean;
	}

	/** 删除保存到或加载自的文件 */
	public void delete() {
		// A bean never saved or loaded has a null fileName. The boolean from File.delete is
		// ignored, so a failed delete goes unnoticed.
		if (fileName != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			new File(AppConstants.OTHER_LOG_DIR + fileName).delete();
		}
	}
}
