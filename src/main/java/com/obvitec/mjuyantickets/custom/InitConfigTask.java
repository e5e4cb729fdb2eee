package com.obvitec.mjuyantickets.custom;

import android.app.Activity;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.Toast;

import java.lang.ref.WeakReference;

/**
 * Initialises the API URLs in the background and shows the initFail toast when that does not
 * succeed.
 */
public class InitConfigTask extends MyAsyncTask<Void, Void, String[]> {
	private Activity m_activity;
	private Exception e;
	private int attempt = 1;
	private WeakReference<Activity> mActivityWeakReference;

	public InitConfigTask(Activity activity) {
		attempt = 1;
		m_activity = activity;
		mActivityWeakReference = new WeakReference<Activity>(activity);
	}
	
	@Override
	protected String[] doInBackground(Void... params) {
		String[] s = new String[1];
		Activity activity = mActivityWeakReference.get();
		boolean isInit = false;
		try {
			isInit = ConfigProvider.initApiUrl();
			// retry up to three attempts in total
			if (!isInit) {
				// attempt starts at 1 and is shared by the nested calls, so ++attempt <= 3 allows at most two
				// more attempts after the first; the last attempt's result is returned.
				if (++attempt <= 3) {
					return doInBackground();
				}
			}
		} catch (Exception e) {
			this.e = e;
			e.printStackTrace();
			if (++attempt <= 3) {
				return doInBackground();
			}
		}
		if (isInit) {
			// an earlier attempt's exception no longer counts
			this.e = null;
			s[0] = "success";
		}
		return s;
	}
	
	@Override
	protected void onPostExecute(String[] s) {
		super.onPostExecute(s);
		Activity activity = mActivityWeakReference.get();
		if (activity != null) {
			// The toast shows when s[0] is unset or a failed attempt's exception is left; nothing
			// shows once the weakly held activity is gone.
			if (s[0] == null || this.e != null) {
				Toast.makeText(activity, activity.getResources().getString(R.string.initFail), android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}
}
