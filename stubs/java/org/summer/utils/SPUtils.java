// Stand-in for a small utility library (not served): one named SharedPreferences.
package org.summer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	private SharedPreferences sp;

	public SPUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
