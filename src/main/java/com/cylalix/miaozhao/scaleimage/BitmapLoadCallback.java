/*
 * Forwards download events to the owning fragment's handler as bare message codes: 101 on failure,
 * 102 with the progress boxed as the message object, and 103 on finish whatever the error flag
 * says.
 */
package com.cylalix.miaozhao.scaleimage;

import android.os.Message;

class BitmapLoadCallback implements DownloadListener{

	final LoadBitmapRunnable loader;
	
	BitmapLoadCallback(LoadBitmapRunnable loader){
		this.loader=loader;
	}
	
	@Override
	public void onFailed() {
		loader.fragment.handler.sendEmptyMessage(101);
	}

	@Override
	public void onProgress(int progress) {
	    Message message=new Message();
		message.what=102;
		message.obj=progress;
		loader.fragment.handler.sendMessage(message);
	}

	@Override
	public void onFinished(boolean error) {
		loader.fragment.handler.sendEmptyMessage(103);	
	}

}
