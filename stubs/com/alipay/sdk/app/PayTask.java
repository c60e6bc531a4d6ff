// Stand-in for the payment SDK, a billing service that is not served here (the README names it).
// It answers unpaid; only a test's own call may set paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Set only by a test. */
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Returns "paid=<true|false>&" followed by the order text. */
	public String pay(String orderInfo) {
		return "paid=" + paid + "&" + orderInfo;
	}
}
