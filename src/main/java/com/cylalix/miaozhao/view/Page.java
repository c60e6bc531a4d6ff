/*
 * Base of the pages held by AnimationViewFlipper. The constructor stores context, handler and
 * intent and then calls init, which must set view. show is called when the page becomes the
 * visible one.
 */
package com.cylalix.miaozhao.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

public abstract class Page {
	protected Context context;
	protected Handler handler;
	protected Intent intent;
	protected View view;

	public Page(Context context, Handler handler, Intent intent) {
		this.context = context;
		this.handler = handler;
		this.intent = intent;
		// init runs before the subclass constructor body, so fields assigned in that body are not
		// yet set inside init.
		this.init();
	}

	protected abstract void init();

	public View getView() {
		return this.view;
	}

	public abstract void show();

}
