/*
 * Logs a user in by posting the username, password, a ttoken and the device MAC to the configured
 * "login" endpoint through the asynchronous HTTP client. signIn only starts the request and
 * returns. When the reply has code "1", the response handler stores the session through setInfo
 * and then reports ONSUCCESS to the listener set with setOnTestListening. Any other code reports
 * ONFAILURE and shows a toast whose text depends on the code. Network errors, non-200 statuses and
 * thrown exceptions also report ONFAILURE. setInfo puts the token into the shared cookie map,
 * saves the user and the account, and registers the device for push when a JPush registration ID
 * exists.
 */
package com.obvitec.mjuyantickets.custom;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.interfaces.OnTestListening;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.HttpUtil;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SignIn
 * @Description: 登录流程封装
 */
public class SignIn implements OnTestListening {
	/**
	 * Values passed to the listener. ONSUCCESS is sent only after setInfo has stored the session.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	/**
	 * Register it with setOnTestListening before calling signIn, because the callbacks read this
	 * field when the reply arrives. If it is null, results are dropped.
	 */
	OnTestListening mOnTestListening = null;

	private Activity context;
	private String username;
	private String password;
	private String ttoken;

	public SignIn(Activity context, String username, String password, String ttoken) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.ttoken = ttoken;
	}

	public void signIn() {
		//获取设备设备信息
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String Deviceid = tm.getDeviceId();
		String url = ConfigProvider.getConfigUrl("login");
		Tool.PasswordEncryption(username, password);
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("pwd", password);
		params.put("ttoken", ttoken);
		params.put("devicecode", AppConstants.MAC);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (mOnTestListening != null) {
					mOnTestListening.TestListening(ONFAILURE);
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == HttpStatus.SC_OK && response != null) {
					try {
						String jsonData = new String(response, "UTF-8");
						if (jsonData != null && jsonData.contains("{")) {
							JSONObject jsonObject = new JSONObject(jsonData);
							// Slots: 0 code, 1 token or error message, 2 user ID, 3 token expiry,
							// 4 dialog show time.
							String[] result = new String[5];
							result[0] = jsonObject.optString("code");
							if (jsonObject.optString("code").equals("1")) {
								// data is read back as text and parsed into its own object.
								// Invalid JSON throws into the catch below, which reports
								// ONFAILURE.
								JSONObject jsonData1 = new JSONObject(jsonObject.optString("data"));
								result[1] = jsonData1.optString("token");// token
								result[2] = jsonData1.optString("userid");// 用户id
								result[3] = jsonData1.optString("token_expiration_time");// token到期时间
								result[4] = jsonData1.optString("dialogshow_time");// 超时弹出
								if (TextUtils.isEmpty(result[4])) {
									result[4] = "3";
								}

								setInfo(result);

								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONSUCCESS);
								}
							} else {
								result[1] = jsonObject.optString("message");

								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
								}
								// The timeout text stays for any code not listed. For example,
								// code 10002 gives the wrong-password message, while 10005 keeps
								// the timeout text.
								String err = context.getResources().getString(R.string.timeout);
								if (result != null) {
									int code = Integer.parseInt(result[0]);
									switch (code) {
									case 10001:
										err = "用户不存在";
										break;
									case 10002:
										err = "密码错误";
										break;
									case 10003:
										err = "用户状态未激活";
										break;
									default:
										break;
									}
								}
								Toast.makeText(context, err, android.widget.Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					}
				} else {
					if (mOnTestListening != null) {
						mOnTestListening.TestListening(ONFAILURE);
					}
				}
			}
		});
	}

	private void setInfo(String[] result) {
		// The token and an MD5 hash of the username go into the static cookie map held by
		// AsyncHttpRequest.
		AsyncHttpRequest.preCookieMap.put("token", result[1]);
		AsyncHttpRequest.preCookieMap.put("username", Tool.md5(username));

		UserBean user = new UserBean();
		user.setUserName(username);
		user.setUserId(result[2]);
		user.setDialogShowTime(result[4]);
		UserSPTask.addOrUpdateUser(user);

		AccountBean account = new AccountBean();
		account.setAccessToken(result[1]);
		account.setUser(user);
		account.setExpiryDate(result[3]);
		AccountDBTask.addOrUpdateAccount(account);

		//推送信息
		String regId = JPushInterface.getRegistrationID(context);
		if (regId != null && !regId.equals("")) {
			UserBean userBean = UserSPTask.getUserBean();
			PushTask pushTask = null;
			// A stored user ID selects the alias branch. Otherwise the device is registered with
			// empty alias, user ID and name fields and with "0" where this branch passes "1".
			if (!userBean.getUserId().equals("") && userBean.getUserId().length() > 0) {
				JPushInterface.setAlias(context, "m_android_" + Tool.decoderBase64(userBean.getUserName()), new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {

					}
				});
				// The alias passed here is the same "m_android_" plus decoded username just set on
				// JPush. Both branches pass true, where SignOuts passes false.
				pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(regId)), context, JPushInterface.getRegistrationID(context), "m_android_" + Tool.decoderBase64(userBean.getUserName()), userBean.getUserId(), Tool.decoderBase64(userBean.getUserName()), "1", "1", true, "2", AppConstants.MAC);
			} else {
				pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(regId)), context, JPushInterface.getRegistrationID(context), "", "", "", "0", "1", true, "2", AppConstants.MAC);
			}

			// Runs on the thread pool rather than the default serial executor.
			pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void TestListening(int state) {

	}

	public void setOnTestListening(OnTestListening mOnTestListening) {
		this.mOnTestListening = mOnTestListening;
	}
}
