/*
 * Fetches a member's photo for a token with a GET to the "memberphotourl" config URL. Returns a
 * one-element array holding "photo", or null when the reply is not usable JSON; request failures
 * propagate as JyException.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAvatorDao {
	private String token;

	public InitAvatorDao(String token) {
		this.token = token;
	}
	
	public String[] get() throws JyException {
		String url = ConfigProvider.getConfigUrl("memberphotourl");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		String jsonData = null;
		try {
			jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, map);
		} catch (JyException e) {
			throw e;
		}
		// A null body or one without "{" skips parsing; a parse error is logged; both lead to
		// null.
		if (jsonData != null && jsonData.contains("{")) {
			JSONObject localJSONObject;
			try {
				localJSONObject = new JSONObject(jsonData);
				// optString yields an empty string rather than throwing when "photo" is missing.
				return new String[] {
						localJSONObject.optString("photo"),
				};
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
