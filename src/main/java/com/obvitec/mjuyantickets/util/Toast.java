/*
 * A drop-in toast whose make and show calls may come from any thread. makeText only records the
 * arguments, show builds a new platform toast on the main thread and keeps it in toast, and cancel
 * hides the one kept there. Because both go through the main looper in order, a cancel issued
 * after show sees the toast that show created.
 */
package com.obvitec.mjuyantickets.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Wraps android.widget.Toast so it may be made and shown from any thread: the real toast is
 * built and shown on the main thread.
 */
public class Toast {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final CharSequence text;
	private final int duration;
	/**
	 * Read and written only on the main thread; it holds the toast from the latest show, so cancel
	 * reaches only that one.
	 */
	private android.widget.Toast toast;

	private Toast(Context context, CharSequence text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return new Toast(context, text, duration);
	}

	public void show() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				toast = android.widget.Toast.makeText(context, text, duration);
				toast.show();
			}
		});
	}

	public void cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// It is null when cancel runs before any show has.
				if (toast != null) {
					toast.cancel();
				}
			}
		});
	}

	// On the main thread at once, else posted to it.
	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
