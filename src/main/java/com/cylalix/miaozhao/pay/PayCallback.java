/*
 * Gives the payer the trade number for the order, and receives the paid flag and the raw result
 * text.
 */
package com.cylalix.miaozhao.pay;

public interface PayCallback {

	String getOutTradeNo();

	void onPayResult(boolean result, String data);
}
