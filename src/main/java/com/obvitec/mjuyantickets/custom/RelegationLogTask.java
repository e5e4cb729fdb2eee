/*
 * Sends a log entry in the background and, once the server accepts it, stores the app's current
 * versionCode in the APP_INFO preferences.
 */
package com.obvitec.mjuyantickets.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.mjuyantickets.bean.RelegationLogBean;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.MyApplication;

/**
 * @ClassName: RelegationLogTask
 * @Description:日志上传
 * 
 */
public class RelegationLogTask extends MyAsyncTask<Void, Void, Void> {

	private JyException e;
	private RelegationLogBean relegationLogBean;

	public RelegationLogTask(RelegationLogBean relegationLogBean) {
		this.relegationLogBean = relegationLogBean;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The version is saved only on success, so a failed upload leaves the stored value as
			// it was.
			boolean result = new RelegationLogDao(relegationLogBean).send();
			if (result) {
				// 获得当前版本号
				int curVersion = AppConstants.getPackInfo(MyApplication.getInstance()).versionCode;
				// 将当前的版本号保存
				SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.APP_INFO,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("versionCode", curVersion);
				// commit writes synchronously, which is acceptable because this runs on a worker
				// thread.
				editor.commit();
			}

		} catch (JyException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}

}
