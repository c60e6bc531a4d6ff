/*
 * Click listener that only dismisses the main activity's add-picture popup, and does nothing when
 * that popup is null.
 */
package com.cylalix.miaozhao;

import android.view.View;
import android.view.View.OnClickListener;

class DismissDialogClickListener implements OnClickListener{

	final MainActivity target;
	DismissDialogClickListener(MainActivity activity) {
		target = activity;
	}
	@Override
	public void onClick(View v) {
		if(target.addPicPopup!=null){
			target.addPicPopup.dismiss();
		}
	}

}
