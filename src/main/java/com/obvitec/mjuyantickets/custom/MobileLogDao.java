/*
 * Reports a MobileLogBean's device details to the "clientinfo" config URL and can store the bean
 * in a log file to send later. send copies the bean's getters into POST fields, adds two fixed
 * fields and a ttoken derived from the IMEI, and returns true only when the reply's "code" is 1.
 * write marks the bean as saved before saving it, so MobileLogTask can tell a stored copy exists
 * and delete it once a later send succeeds.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.bean.MobileLogBean;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLogDao {
	private MobileLogBean mobileLogBean;
	
	public MobileLogDao(MobileLogBean mobileLogBean) {
		this.mobileLogBean = mobileLogBean;
	}
	
	public boolean send() throws JyException {
		boolean sent = false;
		String url = ConfigProvider.getConfigUrl("clientinfo");
		Map<String, String> map = new HashMap<String, String>();
        map.put("imei", mobileLogBean.getImei());
        map.put("iccid", mobileLogBean.getIccid());
        map.put("mac", mobileLogBean.getMac());
        map.put("edition", mobileLogBean.getEdition());
        // Constant values that do not come from the bean.
        map.put("theirapp", "10002");
        map.put("mobiletype", mobileLogBean.getMobileType());
        map.put("resolution", mobileLogBean.getResolution());
        map.put("systemtype", "1");
        map.put("systemedition", mobileLogBean.getSystemEdition());
        map.put("network", mobileLogBean.getNetwork());
        map.put("operators", mobileLogBean.getOperators());
        // Numeric bean fields are turned into strings because the request map holds only String
        // values.
        map.put("country", Integer.toString(mobileLogBean.getCountry()));
        map.put("province", Integer.toString(mobileLogBean.getProvince()));
        map.put("city", Integer.toString(mobileLogBean.getCity()));
        map.put("lng", String.valueOf(mobileLogBean.getLng()));
        map.put("lat", String.valueOf(mobileLogBean.getLat()));
        map.put("ip", mobileLogBean.getIp());
        // An empty string when the IMEI is null; otherwise the IMEI goes through
        // Tool.encryptBase64, then Totp.totpEncode.
        map.put("ttoken", mobileLogBean.getImei() == null ? "" : Totp.totpEncode(Tool.encryptBase64(mobileLogBean.getImei())));
        String jsonData = null;
        try {
        	jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
        } catch (JyException e) {
        	throw e;
        }
        // A null body or one without "{" is treated as not sent; a JSON parse error is logged and
        // also returns false.
        if (jsonData != null && jsonData.contains("{")) {
        	JSONObject localJSONObject;
        	try {
        		localJSONObject = new JSONObject(jsonData);
        		// optInt returns 0 for a missing or non-numeric "code", so such replies count as
        		// failures.
        		int result = localJSONObject.optInt("code");
        		if (result == 1) {
        			sent = true;
        		}
        	} catch (JSONException localJSONException) {
        		localJSONException.printStackTrace();
        	}
        }
		return sent;
	}

	public void write() {
		// The current time in milliseconds makes each file name distinct; for example, 12345 gives
		// LOG_NAME_MOBILE followed by "12345.log".
		String fileName = AppConstants.LOG_NAME_MOBILE + System.currentTimeMillis() + ".log";
		// The flag is set before save so that the bean carries it when MobileLogTask checks
		// isSaved after a later send.
		mobileLogBean.setSaved(true);
		mobileLogBean.save(fileName);
	}
}
