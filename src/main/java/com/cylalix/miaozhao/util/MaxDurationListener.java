/*
 * Handles the recorder's max-duration event for VideoRecorder: it stops and releases the recorder,
 * clears the owner's reference, registers the file in the MediaStore, notifies the owner's
 * listener, then stops the camera preview.
 */
package com.cylalix.miaozhao.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;

class MaxDurationListener implements MediaRecorder.OnInfoListener {
	final VideoRecorder owner;
	final Context context;
	final Camera camera;

	MaxDurationListener(VideoRecorder owner, final Context context,
			final Camera camera) {
		this.owner = owner;
		this.context = context;
		this.camera = camera;
	}


	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			if (mr != null) {
				mr.stop();
				mr.release();
			}
			owner.recorder = null;
			// The duration reported is maxDuration, 8000 ms, not a measured time.
			owner.saveToMediaStore(context, owner.outputFile.getName(),
					owner.outputFile.getPath(), owner.maxDuration,
					owner.outputFile.length());
			if (owner.listener != null) {
				owner.listener.onVideoSaved(owner.outputFile.getAbsolutePath(), owner.outputFile.getName(), owner.maxDuration);
			}
			owner.stopPreviewAndLock(camera);
		}
	}

}
