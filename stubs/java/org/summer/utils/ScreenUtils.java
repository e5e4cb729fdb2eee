// Stand-in for a small utility library (not served): the screen size from the display metrics.
package org.summer.utils;

import android.content.Context;

public class ScreenUtils {
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
