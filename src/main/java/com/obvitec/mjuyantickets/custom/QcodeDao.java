/*
 * Posts a scanned QR code, with its show ID, store user token, trade type and count, to the
 * configured "newsqrcode" endpoint and turns the JSON reply into a four-slot string array. The
 * constructor only stores the values. resultCode returns after the reply has been read, and
 * QcodeTask calls it from doInBackground.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QcodeDao {
	private String qrcode;// 二维码编码
	private String ttoken;
	private String showid;//节目ID
	private String storeUserToken;
	private String type;//交易类型
	private String ticketNum;//数量
	
	public QcodeDao(String qrcode, String ttoken, String showId,
			String storeUserToken, String type, String ticketNum) {
		super();
		this.qrcode = qrcode;
		this.ttoken = ttoken;
		this.showid = showId;
		this.storeUserToken = storeUserToken;
		this.type = type;
		this.ticketNum = ticketNum;
	}

	//扫描二维码接口
	public String[] resultCode() throws JyException{
		String url = ConfigProvider.getConfigUrl("newsqrcode");
		Map<String , String> map = new HashMap<String, String>();
		map.put("qrcode", qrcode);
		map.put("ttoken", ttoken);
		map.put("showid", showid);
		map.put("storeusertoken", storeUserToken);
		map.put("type", type);
		map.put("num", ticketNum);
		String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);

		// A null reply, or one with no brace, gives null, and so does a JSON parse error below.
		if (jsonData != null && jsonData.contains("{")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// Slot 0 holds the code and slot 1 the message in both branches. Slots 2 and 3
				// (success count and type) are set only when the code is "1", so otherwise they
				// stay null.
				String[] result = new String[4];
				result[0] = jsonObject.optString("code");
				if (jsonObject.optString("code").equals("1") ) {
					result[1] = jsonObject.optString("message");
					result[2] = jsonObject.optString("successnum");
					result[3] = jsonObject.optString("type");
				}else {
					result[1] = jsonObject.optString("message");
				}
				return result;
			} catch (JSONException e) {
					e.printStackTrace();
			}
		}
		return null;
	}
	
}
