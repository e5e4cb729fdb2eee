/*
 * A base click listener that forwards a click to onNoDoubleClick only when at least
 * MIN_CLICK_DELAY_TIME ms of elapsed time have passed since the last click it forwarded.
 */
package com.obvitec.mjuyantickets.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener whose onNoDoubleClick runs at most once within MIN_CLICK_DELAY_TIME; clicks in
 * between are dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	// Starts one interval back so the first click always passes.
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// A dropped click does not reset the timer: with passes at 5000 ms, a click at 5600 is
		// dropped and one at 6000 passes.
		if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
