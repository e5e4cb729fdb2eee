/*
 * Splits a payment result string into three named parts. Unknown names are skipped, a repeated
 * name keeps its last value, and absent parts stay null.
 */
package com.obvitec.mjuyantickets.kit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果, 形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		// each part is name={value}, the value ending at a "}" followed by ";" or the end
		Matcher m = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)").matcher(rawResult == null ? "" : rawResult);
		// For "memo={a}b};result={c}" this gives memo "a}b" and result "c". A null input matches
		// nothing and leaves all three null.
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("memo")) {
				memo = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}
}
