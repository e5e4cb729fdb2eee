package com.obvitec.mjuyantickets.swipebacklayout.lib.app;

import com.obvitec.mjuyantickets.swipebacklayout.lib.SwipeBackLayout;

/**
 * 侧滑Activity的基础接口
 */
public interface SwipeBackActivityBase {
	/**
	 * @描述 得到滑动layout的对象
	 *
	 * @方法名 getSwipeBackLayout()
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();


	/**
	 * @描述 设置是否可以侧滑
	 *
	 * @方法名 setSwipeBackEnable(boolean enable)
	 *
	 * @param enable 是否可以侧滑
	 */
	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * @描述 滑动finish activity
	 */
	public abstract void scrollToFinishActivity();

}
