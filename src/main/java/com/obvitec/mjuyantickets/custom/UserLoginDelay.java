/*
 * Asks the server to extend the current login, using the name and token given at construction. The
 * answer is handled on the async HTTP callback, so refreshLogin returns at once and reports
 * nothing to its caller. Network failures are dropped.
 */
package com.obvitec.mjuyantickets.custom;

import android.app.Activity;
import android.content.Intent;

import com.obvitec.mjuyantickets.activity.ExitNoticeActivity;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * @ClassName: UserLoginDelay
 * @Description: 延长登录有效期
 */
public class UserLoginDelay {
	private Activity m_activity;
	private String username;
	private String usertoken;

	public UserLoginDelay(Activity activity, String username, String usertoken) {
		this.m_activity = activity;
		this.username = username;
		this.usertoken = usertoken;
	}

	/**
	 * Posts to "refreshlogin". Code 1 stores the new expiry on the account; code 10005 (the login
	 * has ended) opens ExitNoticeActivity. Anything else changes nothing.
	 */
	public void refreshLogin() {
		String url = ConfigProvider.getConfigUrl("refreshlogin");
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("usertoken", usertoken);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == HttpStatus.SC_OK && response != null) {
					try {
						// Any parse failure, a missing data object, or an exception from
						// AccountDBTask ends in the catch below and changes nothing.
						JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
						String code = jsonObject.optString("code");
						if (code.equals("1")) {
							// data is a nested object, and optString turns it back into text to
							// parse again. A missing data key yields "", which makes the
							// JSONObject constructor throw.
							JSONObject data = new JSONObject(jsonObject.optString("data"));
							// Only an account already stored is updated. With none stored, the new
							// expiry is discarded.
							AccountBean account = AccountDBTask.getAccountBean();
							if (account != null) {
								account.setExpiryDate(data.optString("token_expiration_time"));
								AccountDBTask.addOrUpdateAccount(account);
							}
						} else if (code.equals("10005")) {
							m_activity.startActivity(new Intent(m_activity, ExitNoticeActivity.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
