/*
 * The private constructor forces creation through createDialog, so every instance has the
 * R.style.Dialog theme and the my_progress_dialog layout already set.
 */
package com.obvitec.mjuyantickets.unit;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;

/**
 * Loading dialog: a spinner with a message below it.
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.my_progress_dialog);
		return dialog;
	}

	/**
	 * The layout is always set in createDialog, so the message view can be found here.
	 */
	public void setMessage(String msg) {
		((TextView) findViewById(R.id.progress_message)).setText(msg);
	}
}
