package com.obvitec.mjuyantickets.custom;

import com.google.gson.Gson;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthDao {
	private String token;
	
	public OAuthDao(String token) {
		this.token = token;
	}
	
	/**
	 * Throws JyException when the result is not 1 or the JSON cannot be read, as it does for
	 * request errors, so no empty user is stored. Gson maps the "userinfo" string onto UserBean.
	 */
	public UserBean getOAuthUserInfo() throws JyException {
		String url = ConfigProvider.getConfigUrl("userinfo");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		String result = null;
        try {
        	result = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, map);
        } catch (JyException e) {
        	throw e;
        }
		UserBean user = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code = jsonObj.getInt("result");
			if (code == 1) {
				Gson gson = new Gson();
				user = gson.fromJson(jsonObj.getString("userinfo"), UserBean.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (user == null) {
			throw new JyException(result);
		}
		return user;
	}
}
