package com.cylalix.miaozhao;

import android.view.View;

/**
 * Closes the activity's add-picture popup, if there is one, and runs no other action.
 */
class DismissClickListener implements View.OnClickListener {
	
	final MainActivity activity;

	DismissClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.addPicPopup != null) {
			activity.addPicPopup.dismiss();
		}
	}

}
