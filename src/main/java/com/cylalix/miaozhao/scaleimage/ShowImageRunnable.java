/*
 * Puts the owner fragment's bitmap into its image view, fits it centred, and makes the fragment
 * the view's touch and click listener, reaching it through the handler's owner field.
 */
package com.cylalix.miaozhao.scaleimage;

import android.util.Log;
import android.widget.ImageView;

class ShowImageRunnable implements Runnable {
	
	final ZoomHandler displayer;
	
	ShowImageRunnable(ZoomHandler handler){
		this.displayer=handler;
	}

	@Override
	public void run() {		
		Log.d("AffairDetailViewImagesActivity", "324");
		displayer.owner.imageView.setImageBitmap(displayer.owner.bitmap);		
		displayer.owner.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		displayer.owner.imageView.setOnTouchListener(displayer.owner);
		displayer.owner.imageView.setOnClickListener(displayer.owner);
	}

}
