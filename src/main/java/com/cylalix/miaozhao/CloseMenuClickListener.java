package com.cylalix.miaozhao;

import android.view.View;
import android.view.View.OnClickListener;

class CloseMenuClickListener implements OnClickListener{

	final MainActivity target;
	CloseMenuClickListener(MainActivity mainActivity) {
		target = mainActivity;
	}
	@Override
	public void onClick(View v) {
		// Opens the video picker, then dismisses the popup if one exists.
		target.openVideoPicker();
		if(target.addPicPopup!=null){
			target.addPicPopup.dismiss();
		}
	}

}
