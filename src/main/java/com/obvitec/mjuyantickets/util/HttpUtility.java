/*
 * Hands out a single JavaHttpUtility for synchronous HTTP calls.
 */
package com.obvitec.mjuyantickets.util;

/**
 * The name the Dao classes use for the synchronous HTTP helper; the work is done by
 * JavaHttpUtility, so getInstance() hands out one shared JavaHttpUtility (it keeps no state).
 */
public class HttpUtility {
	/**
	 * The instance is made when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final JavaHttpUtility instance = new JavaHttpUtility();

	public static JavaHttpUtility getInstance() {
		return instance;
	}
}
