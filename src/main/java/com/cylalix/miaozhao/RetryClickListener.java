package com.cylalix.miaozhao;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final MainActivity activity;

	RetryClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the camera for a photo first. It runs even when no popup is set.
		activity.captureImage();
		if (activity.addPicPopup != null) {
			activity.addPicPopup.dismiss();
		}
	}

}
