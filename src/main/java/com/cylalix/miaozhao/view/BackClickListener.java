/*
 * Forwards a click on a WebPage's back area to that page's handler as message code 11.
 */
package com.cylalix.miaozhao.view;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final WebPage page;

	BackClickListener(WebPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.handler.sendEmptyMessage(11);
	}

}
