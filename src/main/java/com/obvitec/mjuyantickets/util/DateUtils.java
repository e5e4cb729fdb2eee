/*
 * Turns the gap between two unix-second times into short Chinese labels for a message list;
 * currentTime supplies now in the same unit.
 */
package com.obvitec.mjuyantickets.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are unix seconds, the unit of a push message's AddTime.
 */
public class DateUtils {

	public static long currentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 刚刚 (under a minute), N分钟前, N小时前 (same day), 昨天, else the date "yyyy-MM-dd".
	 */
	public static String translateDate(long time, long now) {
		long diff = now - time;
		// A time in the future gives a negative diff and also lands here.
		if (diff < 60) {
			return "刚刚";
		}
		// For example, a diff of 3599 gives "59分钟前". This branch runs before the calendar checks,
		// so 23:50 seen at 00:10 reads "20分钟前" and not "昨天".
		if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		}
		// Midnight is computed in the device's default time zone.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now * 1000);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis() / 1000;
		if (time >= startOfToday) {
			// Hours are truncated: 08:30 seen at 10:00 gives a diff of 5400 and "1小时前".
			return diff / (60 * 60) + "小时前";
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= today.getTimeInMillis() / 1000) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
	}
}
