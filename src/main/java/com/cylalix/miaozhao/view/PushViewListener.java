/*
 * Callback that AnimationViewFlipper calls just before it adds a pushed page's view.
 */
package com.cylalix.miaozhao.view;

public interface PushViewListener {
	public void onPushView();
}
