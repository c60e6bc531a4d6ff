/*
 * Downloads the fragment's imagePath, reporting through a BitmapLoadCallback, and stores the
 * result on the fragment.
 */
package com.cylalix.miaozhao.scaleimage;

import android.graphics.Bitmap;

class LoadBitmapRunnable implements Runnable{
	
	final ImageZoomFragment fragment; 
	
	LoadBitmapRunnable(ImageZoomFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void run() {
		Bitmap bitmap_result = ImageDownloader.downloadBitmap(fragment.imagePath,"chatmessage",
				 fragment.getActivity().getApplicationContext(),
				new BitmapLoadCallback(LoadBitmapRunnable.this));
		// A null result leaves any bitmap the fragment already holds in place.
		if(bitmap_result!=null)	 fragment.bitmap=bitmap_result;					
	}

}
