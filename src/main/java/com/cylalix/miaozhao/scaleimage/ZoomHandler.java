/*
 * Applies messages to an ImageZoomFragment's views. Message 101 detaches its touch and click
 * listeners, and 102 shows the Integer in obj as a percentage. Message 103 hides the progress
 * layout and posts ShowImageRunnable after 100 ms.
 */
package com.cylalix.miaozhao.scaleimage;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 图片放大-消息处理器
 * 
 */
class ZoomHandler extends Handler{

	final ImageZoomFragment owner;
	
	ZoomHandler(ImageZoomFragment f){
		owner = f;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101: 
			owner.imageView.setOnTouchListener(null);
			owner.imageView.setOnClickListener(null);
			break;
		case 102:
			// obj must be an Integer, or the cast throws.
			int progress = (Integer) msg.obj;
			owner.progressBar.setProgress(progress);
			owner.progressText.setText(progress + "%");
			break;
		case 103:
			owner.progressLayout.setVisibility(View.INVISIBLE);
			owner.handler.postDelayed(new ShowImageRunnable(this), 100);
			break;
		}
		super.handleMessage(msg);
	}
	
}
