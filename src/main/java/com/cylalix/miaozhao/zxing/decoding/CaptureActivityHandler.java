/*
 * Sets up barcode decoding from the camera preview. The constructor builds decoding hints, starts
 * a dedicated decoding thread, starts the preview, redraws the viewfinder and asks for a single
 * frame. Each frame goes to DecodeHandler on that thread, which posts DECODE_SUCCEEDED (with the
 * Result and a thumbnail) or DECODE_FAILED back to this handler. A failure asks the camera for one
 * more one-shot frame, so frames are decoded one at a time. quitSynchronously stops the preview
 * and the thread, then drops any results still queued.
 */
package com.cylalix.miaozhao.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.cylalix.miaozhao.MipcaActivityCapture;
import com.cylalix.miaozhao.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs on the main thread: starts the preview and hands each preview frame to a decoding thread,
 * until one holds a code.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * DECODE is sent to the decoding thread's handler; the other two codes come back to this
	 * handler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final MipcaActivityCapture activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;

	public CaptureActivityHandler(MipcaActivityCapture activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		// Without formats the reader tries every format it knows.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("decode");
		// The thread is started before getLooper is called, because HandlerThread.getLooper
		// returns null for a thread that is not alive.
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), hints);
		// CameraManager.init and openDriver must have run first: getInstance is null without init,
		// and startPreview and requestPreviewFrame do nothing while no camera is open.
		CameraManager.getInstance().startPreview();
		activity.drawViewfinder();
		// Only this one frame is requested here; later frames are asked for only on DECODE_FAILED,
		// so at most one frame is waiting or decoding at any time.
		CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			// The key matches the one DecodeHandler puts in the bundle with the thumbnail.
			Bitmap barcode = message.getData().getParcelable("barcode_bitmap");
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case DECODE_FAILED:
			// No code in that frame: ask for the next one.
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
			break;
		}
	}

	/**
	 * Order matters. Stopping the preview ends further one-shot frames. Quit followed by join
	 * waits until the decoding thread has finished its current frame, so nothing is posted after
	 * the removeMessages calls clear what is already queued. An interrupt skips the wait but still
	 * clears the queue.
	 */
	public void quitSynchronously() {
		CameraManager.getInstance().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * Decodes a frame on the decoding thread and reports back to the handler above.
	 */
	private final class DecodeHandler extends Handler {

		/**
		 * Used only on the decoding thread; the reset in finally clears its state after each
		 * frame, whether decoding succeeded or failed.
		 */
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper, Hashtable<DecodeHintType, Object> hints) {
			super(looper);
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			byte[] data = (byte[]) message.obj;
			int width = message.arg1;
			int height = message.arg2;
			// The crop is the whole frame with no horizontal flip. The Y plane sits first in NV21
			// data, which is the part this source reads as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			try {
				Result result = reader.decodeWithState(new BinaryBitmap(
						new HybridBinarizer(source)));
				Message success = CaptureActivityHandler.this.obtainMessage(
						DECODE_SUCCEEDED, result);
				Bundle bundle = new Bundle();
				// renderThumbnail scales the frame down by two on each side, so a 640×480 frame
				// gives a 320×240 ARGB bitmap sent with the result.
				bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(
						source.renderThumbnail(), source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
				success.setData(bundle);
				success.sendToTarget();
			} catch (ReaderException e) {
				// ReaderException covers frames with no code as well as codes that fail checksum
				// or format checks; each of these triggers a request for a new frame.
				CaptureActivityHandler.this.sendEmptyMessage(DECODE_FAILED);
			} finally {
				reader.reset();
			}
		}
	}
}
