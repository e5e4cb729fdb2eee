/*
 * Logs the current user out by posting the stored access token and username to the configured
 * "storeuserout" endpoint. signOut returns at once, and the response handler reports ONSUCCESS or
 * ONFAILURE to the listener set with setOnTestListening. setInfo runs only on code "1". It updates
 * the push registration with logout values and then deletes the stored account and user, so any
 * failure leaves the local session in place.
 */
package com.obvitec.mjuyantickets.custom;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.interfaces.OnTestListening;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.HttpUtil;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * @ClassName: SignOuts
 * @Description: 注销
 * 
 */
public class SignOuts implements OnTestListening {
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	/**
	 * Read when the reply arrives, so set it before calling signOut. If it is null, the result is
	 * dropped.
	 */
	OnTestListening mOnTestListening = null;

	private Activity m_activity;

	public SignOuts(Activity m_activity) {
		super();
		this.m_activity = m_activity;
	}

	public void signOut() {
		TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		String url = ConfigProvider.getConfigUrl("storeuserout");
		AccountBean account = AccountDBTask.getAccountBean();
		RequestParams params = new RequestParams();
		// Without a stored account and user the request is still sent, just with no usertoken or
		// username.
		if (account != null && account.getUser() != null) {
			String usertoken = account.getAccessToken();
			String username = account.getUser().getUserName();
			params.put("usertoken", usertoken);
			params.put("username", username);
		}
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
				// A non-200 status, a null body, a code other than "1" or a JSON error is
				// reported as ONFAILURE and keeps local data.
				if (statusCode == HttpStatus.SC_OK && response != null) {
					try {
						String jsonData = new String(response, "UTF-8");
						if (jsonData != null && jsonData.contains("{")) {
							JSONObject jsonObject = new JSONObject(jsonData);
							// Only slots 0 and 1 are ever set, and setInfo reads slot 0.
							String[] result = new String[4];
							result[0] = jsonObject.optString("code");
							if (jsonObject.optString("code").equals("1")) {

								// setInfo runs before the listener, so local data is already
								// removed when ONSUCCESS is reported.
								setInfo(result);
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONSUCCESS);
								}
							} else {
								result[1] = jsonObject.optString("message");
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
								}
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
		// The account is read again here, so if no account is stored, all cleanup is skipped.
		AccountBean account = AccountDBTask.getAccountBean();
		if (account != null) {
			String usertoken = account.getAccessToken();
			String username = account.getUser().getUserName();
			// Always true when called from onSuccess, which has already checked the same code.
			if (result[0].equals("1")) {
				String regId = JPushInterface.getRegistrationID(m_activity);
				if (regId != null && !regId.equals("")) {
					UserBean userBean = UserSPTask.getUserBean();
					PushTask pushTask = null;
					// These are the same two branches as in SignIn, except that both pass "0" and
					// false. SignIn passes true in both branches, and "1" when a user ID is
					// stored.
					if (!userBean.getUserId().equals("") && userBean.getUserId().length() > 0) {
						JPushInterface.setAlias(m_activity, "m_android_" + Tool.decoderBase64(userBean.getUserName()), new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias, Set<String> tags) {

							}
						});
						pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(regId)), m_activity, JPushInterface.getRegistrationID(m_activity), "m_android_" + Tool.decoderBase64(userBean.getUserName()), userBean.getUserId(), Tool.decoderBase64(userBean.getUserName()), "0", "1", false, "2", AppConstants.MAC);
					} else {
						pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(regId)), m_activity, JPushInterface.getRegistrationID(m_activity), "", "", "", "0", "1", false, "2", AppConstants.MAC);
					}

					pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Log.e("极光推送", "极光推送redId为空");
				}

				// Deletion comes after the push step, so the user bean read above is still
				// present. When there is no registration ID, only the deletion runs.
				AccountDBTask.deleteAccount(account);
				UserSPTask.deleteUser();
			}

		}
	}

	@Override
	public void TestListening(int state) {

	}

	public void setOnTestListening(OnTestListening mOnTestListening) {
		this.mOnTestListening = mOnTestListening;
	}
}
