/*
 * Gives every screen that extends it the left-edge swipe-back gesture and a string-extra lookup on
 * its starting intent. The three SwipeBackActivityBase methods forward to the single layout object
 * this activity owns.
 */
package com.obvitec.mjuyantickets.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obvitec.mjuyantickets.swipebacklayout.lib.SwipeBackLayout;
import com.obvitec.mjuyantickets.swipebacklayout.lib.app.SwipeBackActivityBase;
import com.obvitec.mjuyantickets.unit.Header;

/**
 * Base of the screens: swipe-back from the left edge, the header bar and the intent's string extras.
 */
public class BaseActivity extends Activity implements SwipeBackActivityBase {
	/**
	 * Left null here. A subclass that wants it must create it after setContentView, because Header
	 * finds its views by id in the current layout.
	 */
	protected Header header;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made here so setSwipeBackEnable works in a subclass's onCreate; attached in onPostCreate.
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// By now the subclass has called setContentView, so the decor's first child is the real
		// content that the layout wraps.
		mSwipeBackLayout.attachToActivity(this);
	}

	/** The intent's string extra, or defaultValue when it has none. */
	protected String args(String key, String defaultValue) {
		String value = getIntent().getStringExtra(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
