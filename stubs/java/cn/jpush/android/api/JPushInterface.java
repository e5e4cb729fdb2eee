// Stand-in for the push service SDK (not served): keeps one registration id for this install in the
// app's preferences; no push connection is made.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	private static final String PREFS = "push_stand_in";
	private static final String KEY_REGID = "registration_id";

	// Makes the registration id on the first call only
	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString(KEY_REGID, "").equals("")) {
			sp.edit().putString(KEY_REGID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	// "" before init
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGID, "");
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
