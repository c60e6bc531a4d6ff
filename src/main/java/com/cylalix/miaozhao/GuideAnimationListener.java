/*
 * Animation listener for the splash screen that navigates to the main screen when the animation
 * ends; the repeat and start callbacks do nothing.
 */
package com.cylalix.miaozhao;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class GuideAnimationListener implements AnimationListener {
	
	final LogoActivity target;

	GuideAnimationListener(LogoActivity splash) {
		target = splash;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Reads the isopen flag from the private guide_page preferences, which is true when it was
		// never written.
		SharedPreferences sharedPreferences = target.getSharedPreferences(
				"guide_page", Context.MODE_PRIVATE);
		boolean isFirstGuide = sharedPreferences.getBoolean(
				"isopen", true);
		if (isFirstGuide) {
		}
		target.navigateToMain();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
