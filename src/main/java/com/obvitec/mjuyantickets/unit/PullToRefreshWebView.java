/*
 * Supplies PullToRefreshBase with a WebView as its content, ready for a pull only at the page top,
 * and installs a default refresh action that reloads the page.
 */
package com.obvitec.mjuyantickets.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull-to-refresh around a WebView. Until another listener is set, a pull reloads the page
 * (JyWebView calls onRefreshComplete() when the page has loaded).
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		// Passing null attrs routes through the two-argument constructor, so both ways of building
		// the view get the reload listener.
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshableView.reload();
			}
		});
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// scrollY is the number of pixels scrolled down, so any scroll at all, even 1 px, blocks
		// the pull.
		return mRefreshableView.getScrollY() == 0;
	}
}
