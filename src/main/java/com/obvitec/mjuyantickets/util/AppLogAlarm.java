/*
 * Registers a repeating alarm that starts a given service with a given action, using elapsed time
 * rather than wall-clock time.
 */
package com.obvitec.mjuyantickets.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the repeating log upload service.
 */
public class AppLogAlarm {

	/**
	 * Starts serviceClass with the given action every seconds, the first time one period from now.
	 */
	public static void startRepeatLogService(Context context, int seconds, Class<?> serviceClass, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(action);
		// The request code is fixed at 0, so the same service and action give the same
		// PendingIntent, and setRepeating then replaces the earlier alarm instead of adding a
		// second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The long literal keeps the multiplication from overflowing int; for example, 300 s
		// becomes 300000 ms.
		long interval = seconds * 1000L;
		// ELAPSED_REALTIME counts time spent asleep but does not wake the device, so a period that
		// passes during sleep fires after the next wake.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
				interval, pendingIntent);
	}
}
