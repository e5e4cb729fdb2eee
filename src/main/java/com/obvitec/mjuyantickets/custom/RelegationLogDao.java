/*
 * Uploads one log entry described by a RelegationLogBean (IMEI, ICCID, MAC, type and edition) to
 * the configured "relegation" endpoint and reports whether the server accepted it. send returns
 * only after the reply has been read, and RelegationLogTask calls it from a background thread.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.bean.RelegationLogBean;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RelegationLogDao
 * @Description: 日志上传
 * 
 */
public class RelegationLogDao {
	private RelegationLogBean relegationLogBean;

	public RelegationLogDao(RelegationLogBean relegationLogBean) {
		super();
		this.relegationLogBean = relegationLogBean;
	}

	public boolean send() throws JyException {
		String url = ConfigProvider.getConfigUrl("relegation");
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", relegationLogBean.getImei());
		map.put("iccid", relegationLogBean.getIccid());
		map.put("mac", relegationLogBean.getMac());
		map.put("type", Integer.toString(relegationLogBean.getType()));
		map.put("edition", relegationLogBean.getEdition());
		// When the IMEI is null the token is sent as an empty string rather than being encoded
		// from null.
		map.put("ttoken", relegationLogBean.getImei() == null?"":Totp.totpEncode(Tool.encryptBase64(relegationLogBean.getImei())));
		String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
		if (jsonData != null && jsonData.contains("{")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// optInt gives 0 for a missing or non-numeric code, so only an explicit 1 counts
				// as success. Anything else, including no reply or bad JSON, returns false.
				int result = jsonObject.optInt("code");
				if (result == 1) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
