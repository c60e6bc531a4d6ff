package com.cylalix.miaozhao;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	final MainActivity activity;

	ConfirmClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the image picker first. It runs even when no popup is set.
		activity.openImagePicker();
		if (activity.addPicPopup != null) {
			activity.addPicPopup.dismiss();
		}
	}

}
