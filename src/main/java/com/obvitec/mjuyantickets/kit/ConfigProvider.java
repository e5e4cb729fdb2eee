/*
 * Loads the server's key-to-URL table through InitConfigDao and serves lookups from memory. A
 * successful load swaps in a newly built map with one write to the volatile field, so other
 * threads see either the old table or the new one, never a half-filled map. A failed load keeps
 * the previous table.
 */
package com.obvitec.mjuyantickets.kit;

import com.obvitec.mjuyantickets.custom.InitConfigDao;
import com.obvitec.mjuyantickets.custom.JyException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口地址配置, 由 apkConfig 接口加载: {"code":"1","data":{key: url, ...}}
 */
public class ConfigProvider {
	private static volatile Map<String, String> configMap = new HashMap<String, String>();

	/** 加载配置, 成功返回 true */
	public static boolean initApiUrl() throws JyException {
		String jsonData = new InitConfigDao().getConfig();
		// A reply without "{" fails without being parsed. So do a code other than "1" and a data
		// value that does not parse as an object.
		if (jsonData != null && jsonData.contains("{")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.optString("code").equals("1")) {
					JSONObject data = new JSONObject(jsonObject.optString("data"));
					Map<String, String> map = new HashMap<String, String>();
					Iterator<String> keys = data.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						map.put(key, data.optString(key));
					}
					configMap = map;
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 取配置值, 未知的 key 返回 "" */
	public static String getConfigUrl(String key) {
		String value = configMap.get(key);
		return value == null ? "" : value;
	}
}
