/*
 * Reads the "apkConfig" meta-data value from the application's manifest and sends a GET with no
 * parameters to that URL. Returns the raw response body; request errors surface as JyException.
 */
package com.obvitec.mjuyantickets.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.kit.MyApplication;
import com.obvitec.mjuyantickets.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

public class InitConfigDao {
	public InitConfigDao() {
		
	}
	
	public String getConfig() throws JyException {
		String url = null;
		Context context = MyApplication.getInstance();
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager()
			        .getApplicationInfo(context.getPackageName(),
			                        PackageManager.GET_META_DATA);
			// If the package lookup throws NameNotFoundException, url stays null and is still
			// passed to executeNormalTask.
			url = appInfo.metaData.getString("apkConfig");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		String result = null;
		try {
			result = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, map);
		} catch (JyException e) {
			throw e;
		}
		return result;
	}
}
