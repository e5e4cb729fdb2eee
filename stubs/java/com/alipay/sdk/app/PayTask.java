// Stand-in for the payment SDK (not served): pay() answers unpaid; only a test's own call to
// setResultStatus may make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (resultStatus.equals("9000")) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={" + resultStatus + "};memo={未支付};result={}";
	}

	// For tests only
	public static void setResultStatus(String status) {
		resultStatus = status;
	}
}
