/*
 * Sends one crash report to the configured exceptionlog endpoint or stores it in a file. send
 * posts the device identifiers, error text and app type with a time-based token and reports
 * whether the server answered code 1. write marks the bean saved and saves it under a timestamped
 * name. CrashLogTask calls send in the background and deletes the bean when send returns true.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.bean.CrashLogBean;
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

public class CrashLogDao {

    private CrashLogBean crashLogBean;

    public CrashLogDao(CrashLogBean crashLogBean) {
        this.crashLogBean = crashLogBean;
    }

    // 是否上传
    public boolean send() throws JyException {

        String url = ConfigProvider.getConfigUrl("exceptionlog");

        Map<String, String> map = new HashMap<String, String>();
        map.put("imei", crashLogBean.getImei());
        map.put("iccid", crashLogBean.getIccid());
        map.put("mac", crashLogBean.getMac());
        map.put("errortext", crashLogBean.getErrorText());
        map.put("apptype", Integer.toString(crashLogBean.getAppType()));

        // The token is computed by Totp from the Base64 form of the IMEI. With no IMEI, an empty
        // token is sent.
        map.put("ttoken", crashLogBean.getImei() == null ? "" : Totp.totpEncode(Tool.encryptBase64(crashLogBean.getImei())));

        String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
        // A reply without "{" or one that fails to parse counts as not uploaded. optInt reads a
        // missing code as 0, so only an explicit code 1 returns true.
        if (jsonData != null && jsonData.contains("{")) {
            try {
                int result = new JSONObject(jsonData).optInt("code");

                if (result == 1) {
                    return true;
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return false;
    }

    public void write() {

        // The name is the crash-log prefix followed by the current millisecond count and ".log",
        // so reports written in different milliseconds get distinct files.
        String fileName = AppConstants.LOG_NAME_CRASH + System.currentTimeMillis() + ".log";
        crashLogBean.setSaved(true);
        crashLogBean.save(fileName);
    }
}
