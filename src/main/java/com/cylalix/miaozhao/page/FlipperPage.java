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
	String token;
	AnimationViewFlipper flipper;

	@Override
	public String getOutTradeNo() {
		// Returns the token set by setToken, or null until setToken is called.
		return token;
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
			// The script gets three strings in order: "true" or "false", the data, then the token.
			page.callJs(
					callbackName,
					new String[] { "true", data,
							token });
		} else {
			page.callJs(callbackName,
					new String[] { "false", data, token });
		}
	}

	public void setToken(String token) {
		this.token = token;
	}
	

}
