/*
 * Sets the logo layout and fades the logo image from 0.3 to full alpha over 2000 ms. The animation
 * listener is handed this activity, and navigateToMain then starts the main screen and closes the
 * launcher.
 */
package com.cylalix.miaozhao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.hejun.zhangbaoxun.R;

/**
 * Launcher: shows the logo while it fades in, then GuideAnimationListener opens the main screen.
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		Animation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(2000);
		animation.setAnimationListener(new GuideAnimationListener(this));
		findViewById(R.id.logo_iv).startAnimation(animation);
	}

	/**
	 * finish() after starting MainActivity takes the logo screen off the back stack, so Back from
	 * the main screen does not return to it.
	 */
	void navigateToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
