package com.cylalix.miaozhao.page;

import com.cylalix.miaozhao.pay.PayCallback;
import com.cylalix.miaozhao.view.AnimationViewFlipper;
import com.cylalix.miaozhao.view.WebPage;

/**
 * Relays a payment outcome to a JavaScript callback on the page at the top of the flipper's
 * current tag.
 */
public class FlipperPage implements PayCallback{

	String callbackName;
	String outTradeNo;
	AnimationViewFlipper flipper;

	@Override
	public String getOutTradeNo() {
		// Returns the number set by setOutTradeNo, or null until it is called.
		return outTradeNo;
	}

	public void setFlipper(AnimationViewFlipper flipper){
		this.flipper = flipper;
	}
	public void setCallbackName(String callbackName) {
		this.callbackName = callbackName;
	}

	@Override
	public void onPayResult(boolean result, String data) {
		// setFlipper must have been called and the top page must be a WebPage. Otherwise this
		// throws.
		WebPage page = (WebPage) flipper.getTopPage(flipper.getCurrentTag());
		if (result) {
			// The script gets three strings in order: "true" or "false", the data, then the trade
			// number.
			page.callJs(
					callbackName,
					new String[] { "true", data,
							outTradeNo });
		} else {
			page.callJs(callbackName,
					new String[] { "false", data, outTradeNo });
		}
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	

}
