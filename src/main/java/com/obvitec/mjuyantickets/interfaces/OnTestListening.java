/*
 * Single-method callback that hands back an outcome as an int.
 */
package com.obvitec.mjuyantickets.interfaces;

/** 结果回调, state: 0 成功, 1 失败 */
public interface OnTestListening {
	void TestListening(int state);
}
