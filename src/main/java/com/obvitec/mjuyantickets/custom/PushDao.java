/*
 * Registers a device for push messages with a POST to the "addpushuser" config URL. regid,
 * devicecode and a fixed apptype are always sent, and the other fields only when they are
 * non-empty. Returns an array holding the reply's code and, when the code is not "1", its message;
 * returns null when the reply is not usable JSON.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDao {
	private String ttoken;
	private String regid;
	private String alias;
	private String userid;
	private String username;
	private String userstatus;
	private String systemtype;
	private String devicecode;
	
	public PushDao(String ttoken, String regid, String alias, String userid, String username, String userstatus, String systemtype, String devicecode) {
		this.ttoken = ttoken;
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
		this.devicecode = devicecode;
	}
	
	public String[] addPushUser() throws JyException {
		String url = ConfigProvider.getConfigUrl("addpushuser");
		Map<String, String> map = new HashMap<String, String>();
        // equals is called on ttoken, alias, userid, username, userstatus and systemtype, so each
        // of them must be non-null; an empty string leaves that field out of the request.
        if (!ttoken.equals("")) {
        	map.put("ttoken", ttoken);
        }
        map.put("regid", regid);
        map.put("apptype", "2");
        map.put("devicecode", devicecode);
        if (!alias.equals("")) {
        	map.put("alias", alias);
        }
        if (!userid.equals("")) {
        	map.put("userid", userid);
        }
        if (!username.equals("")) {
        	map.put("username", username);
        }
        if (!userstatus.equals("")) {
        	map.put("userstatus", userstatus);
        }
        if (!systemtype.equals("")) {
        	map.put("systemtype", systemtype);
        }
        String jsonData = null;
        try {
        	// Request failures are rethrown as JyException rather than turned into a null result.
        	jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
        } catch (JyException e) {
        	throw e;
        }
        if (jsonData != null && jsonData.contains("{")) {
        	JSONObject localJSONObject;
        	try {
        		localJSONObject = new JSONObject(jsonData);
        		// The array has three slots, but only ss[0] and ss[1] are filled; ss[1] stays null
        		// when the code is "1".
        		String[] ss = new String[3];
        		ss[0] = localJSONObject.optString("code");
        		// optString returns an empty string when "code" is missing, so that case also
        		// counts as a failure and reads "message".
        		if (!localJSONObject.optString("code").equals("1")) {
        			ss[1] = localJSONObject.optString("message");
        		}
        		return ss;
        	} catch (JSONException localJSONException) {
        		localJSONException.printStackTrace();
        	}
        }
		return null;
	}
}
