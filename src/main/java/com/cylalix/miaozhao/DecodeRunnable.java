/*
 * Decodes a code from the image at capture.selectedImagePath and posts the outcome to
 * capture.scanResultHandler: what 300 with the decoded text, or 303 with a fixed failure message.
 */
package com.cylalix.miaozhao;

import android.os.Message;

import com.google.zxing.Result;

class DecodeRunnable implements Runnable {
	
	final MipcaActivityCapture capture;

	DecodeRunnable(MipcaActivityCapture capture) {
		this.capture = capture;
	}

	@Override
	public void run() {
		Result result = capture.scanningImage(capture.selectedImagePath);
		if (result != null) {
			// obtainMessage ties the message to that handler, so sendMessage runs its
			// handleMessage on the handler's own thread.
			Message resultMessage = capture.scanResultHandler.obtainMessage();
			resultMessage.what = 300;
			resultMessage.obj = result.getText();
			capture.scanResultHandler.sendMessage(resultMessage);
		} else {
			Message resultMessage = capture.scanResultHandler.obtainMessage();
			resultMessage.what = 303;
			resultMessage.obj = "Scan failed!";
			capture.scanResultHandler.sendMessage(resultMessage);
		}
	}

}
