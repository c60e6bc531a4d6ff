/*
 * Consumes every long click on the web view by returning true, so the view's default long-press
 * handling does not run.
 */
package com.cylalix.miaozhao.view;

import android.view.View;

class WebLongClickListener implements View.OnLongClickListener {
	final WebPage page;

	WebLongClickListener(WebPage page) {
		this.page = page;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
