package com.cylalix.miaozhao.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through the payment SDK off the main thread and reports the outcome on the main
 * thread.
 */
public class AlipayPayer {

	final Activity activity;
	PayCallback callback;
	String totalFee;

	public AlipayPayer(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	/**
	 * The order is plain text, out_trade_no=<trade number>&total_fee=<fee>, and is not signed.
	 * The outcome is paid only when the result text starts with "paid=true".
	 */
	public void pay() {
		final String orderInfo = "out_trade_no=" + callback.getOutTradeNo()
				+ "&total_fee=" + totalFee;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onPayResult(result.startsWith("paid=true"), result);
					}
				});
			}
		}).start();
	}
}
