/*
 * Static string test; trim() also strips control characters below a space.
 */
package com.obvitec.mjuyantickets.push;

public class ExampleUtil {
	/** null 或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
