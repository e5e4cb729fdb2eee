/*
 * Supplies PullToRefreshBase with a plain ListView as its content, and with a test of whether that
 * list is scrolled fully to its top.
 */
package com.obvitec.mjuyantickets.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// At the top when empty, or when the first row is shown from its top edge.
		View first = mRefreshableView.getChildAt(0);
		// getTop() turns negative once the first row is partly scrolled off (for example -20 after
		// a 20 px scroll), which blocks the pull; an empty list has no child 0 and always counts
		// as ready.
		return first == null || (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}
}
