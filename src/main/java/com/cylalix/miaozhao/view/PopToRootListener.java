/*
 * Callback that AnimationViewFlipper calls when a page stack is brought back to its root page.
 */
package com.cylalix.miaozhao.view;

public interface PopToRootListener {
	public void onPopToRoot();
}
