/*
 * Subclasses supply the inner view and say when it is at its top. This class watches the touch
 * stream, takes over a downward pull at the top, and enters the refreshing state once the pull is
 * long enough. While refreshing or disabled it never intercepts, so the inner view gets every
 * touch until onRefreshComplete.
 */
package com.obvitec.mjuyantickets.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.obvitec.mjuyantickets.R;

/**
 * 下拉刷新：竖直的LinearLayout，上面是隐藏的"刷新中..."行，下面是子类创建的可刷新View。
 * 内部View在顶部时向下拉过阈值，显示该行并调用一次OnRefreshListener.onRefresh()，
 * onRefreshComplete()再隐藏它。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	protected T mRefreshableView;
	private View mHeaderView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownY;
	private int mTouchSlop;
	private int mPullThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp: with density 2.0, the finger must travel more than 100 pixels below the press
		// before a refresh starts.
		mPullThreshold = (int) (50 * getResources().getDisplayMetrics().density);

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderView.setVisibility(View.GONE);
		addView(mHeaderView);

		// The inner view gets no attrs, so it does not share the id given to this view in XML.
		mRefreshableView = createRefreshableView(context);
		// createRefreshableView ran inside this constructor, before any subclass field
		// initialisers, so it must not depend on them.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 创建内部的可刷新View */
	protected abstract T createRefreshableView(Context context);

	/** 内部View是否已在顶部，只有这时下拉才刷新 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		// The owner must call this when its refresh finishes; until then no new pull is
		// recognised.
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		// Upward moves, moves within the touch slop, and pulls while the inner view is scrolled
		// all stay with the inner view.
		case MotionEvent.ACTION_MOVE:
			// Take the gesture from the inner view only for a downward pull at its top.
			if (ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mBeingDragged = true;
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press the inner view did not take.
			mDownY = ev.getY();
			// Taken only when a pull could start now. Returning false gives up the rest of this
			// gesture.
			mBeingDragged = mPullToRefreshEnabled && !mRefreshing && isReadyForPull();
			return mBeingDragged;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Once per pull: the flag is cleared before the listener runs.
			if (mBeingDragged && ev.getY() - mDownY > mPullThreshold) {
				mBeingDragged = false;
				// Set before the listener runs, so a listener that calls onRefreshComplete at once
				// leaves the header hidden again.
				mRefreshing = true;
				mHeaderView.setVisibility(View.VISIBLE);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return true;
	}
}
