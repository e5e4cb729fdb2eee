/*
 * onInterceptTouchEvent leaves every touch to the children until a drag has clearly begun at the
 * left edge. From then on, onTouchEvent gets the gesture, moves the content and decides what
 * happens on release. All of this relies on the content view and activity recorded by
 * attachToActivity.
 */
package com.obvitec.mjuyantickets.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回的布局：包住Activity的内容，从左边缘向右拖动时内容跟着手指移动，
 * 松手时超过宽度的阈值就finish Activity，否则回到原位。
 */
public class SwipeBackLayout extends FrameLayout {
	/** 松手时内容移动超过宽度的这个比例就关闭 */
	private static final float FINISH_THRESHOLD = 0.3f;

	private Activity mActivity;
	private View mContentView;
	private boolean mEnable = true;
	private boolean mDragging;
	private int mEdgeSize;
	private int mTouchSlop;
	private float mDownX, mDownY;

	public SwipeBackLayout(Context context) {
		super(context);
		// About 20 dp: with density 3.0, the edge zone is the first 60 pixels.
		mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @描述 把decor的第一个子View(Activity的内容)移到本布局里，再把本布局放进decor
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		// Removed first because a view can have only one parent; this layout then takes its place
		// in the decor.
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this);
	}

	/**
	 * @描述 设置是否可以侧滑
	 */
	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * @描述 内容移出屏幕并立即finish Activity
	 */
	public void scrollToFinishActivity() {
		if (mContentView != null) {
			mContentView.setTranslationX(getWidth());
		}
		mActivity.finish();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 只拦截从左边缘开始、以水平方向为主的向右滑动
			float dx = ev.getX() - mDownX;
			// The press must be inside the edge, and the finger must have moved right by more than
			// the touch slop and more sideways than vertically. Leftward or mostly vertical moves
			// stay with the child.
			if (mDownX < mEdgeSize && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子View没有消费的按下，只在左边缘内才接管
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = mDownX < mEdgeSize;
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			// The press position from ACTION_DOWN in either method is the origin. The value is
			// clamped at 0, so moving back past the origin never shifts the content left.
			mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
			break;
		case MotionEvent.ACTION_UP:
			mDragging = false;
			// On a 1080-pixel-wide layout, the release must be more than 324 pixels right of the
			// press to finish the activity; anything less snaps back.
			if (ev.getX() - mDownX > getWidth() * FINISH_THRESHOLD) {
				scrollToFinishActivity();
			} else {
				mContentView.setTranslationX(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mContentView.setTranslationX(0);
			break;
		}
		return true;
	}
}
