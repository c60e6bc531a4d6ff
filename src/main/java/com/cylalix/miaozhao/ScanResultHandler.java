/*
 * Handles DecodeRunnable's messages. It closes the progress dialog for every code, then returns
 * the text with the scan bitmap on 300 or shows a long toast on 303.
 */
package com.cylalix.miaozhao;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScanResultHandler extends Handler {
	
	final MipcaActivityCapture capture;
	
	ScanResultHandler(MipcaActivityCapture capture) {
		this.capture = capture;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		capture.mProgress.dismiss();
		switch (msg.what) {
		case 300:
			capture.returnScanResult((String) msg.obj, capture.scanBitmap);
			break;
		case 303:
			Toast.makeText(capture, (String) msg.obj, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
	}

}
