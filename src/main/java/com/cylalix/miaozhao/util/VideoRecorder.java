/*
 * Records short camera videos through MediaRecorder from one shared instance. startRecording
 * unlocks the camera and sets up a recorder writing to a timestamp-named file, retrying without a
 * fixed frame rate when start fails. Recording ends through stopRecording or through
 * MaxDurationListener at maxDuration, and both paths register the file in the MediaStore. The
 * recorder, outputFile and listener fields are shared with that listener, which nulls the recorder
 * itself.
 */
package com.cylalix.miaozhao.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {

	MediaRecorder recorder;
	private static VideoRecorder instance = null;

	/**
	 * Start timestamp in milliseconds; stopRecording overwrites it with the elapsed time.
	 */
	private static long startTime = 0;
	/**
	 * 8000 ms limit used both by the recorder and by the filter in queryVideoInfo.
	 */
	public final int maxDuration = 8 * 1000;
	public final int maxDurationSeconds = maxDuration / 1000;
	private final long maxFileSize = 500000;
	private final int frameRate = 20;
	VideoSavedListener listener;

	private VideoRecorder() {
	}

	public static VideoRecorder getInstance() {
		if (instance == null) {
			synchronized (VideoRecorder.class) {
				if (instance == null) {
					instance = new VideoRecorder();
				}
			}
		}
		return instance;
	}

	private void prepareRecorder(final Context context, final Camera camera,
			final SurfaceView surface, boolean shouldSetFrameRate) {
		// A retry from startRecording arrives here with the recorder from the failed attempt,
		// which is released first.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recorder = new MediaRecorder();

		// Setter order follows MediaRecorder's state rules: sources before the output format, the
		// format before encoders, frame rate, output file and max duration, and prepare last, in
		// startRecording.
		recorder.setCamera(camera);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 声音来源-->默认
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		// 设置输出格式-->mp4
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		// 设置音频编码方式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 设置视频编码方式
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		if (shouldSetFrameRate)
			recorder.setVideoFrameRate(frameRate);
		recorder.setOnInfoListener(new MaxDurationListener(this, context, camera));

		File file = new File(ImageUtils.getBasePath() + "vidio");

		if (!file.exists()) {
			file.mkdirs();
		}
		// The name is the current time in milliseconds, with no extension, inside the "vidio"
		// folder under the storage base path.
		final File newVideoFile = new File(file, System.currentTimeMillis()
				+ "");

		this.setOutputFile(newVideoFile);
		recorder.setOutputFile(newVideoFile.getPath());
		recorder.setMaxDuration(maxDuration);

		recorder.setPreviewDisplay(surface.getHolder().getSurface());
	}

	final void saveToMediaStore(final Context context, final String title,
			final String filePath, final int duration, final long size) {
		ContentValues videoValues = new ContentValues(4);
		videoValues.put(MediaStore.Video.Media.TITLE, title);
		videoValues.put(MediaStore.Video.Media.DATA, filePath);
		videoValues.put(MediaStore.Video.Media.DURATION, duration);
		videoValues.put(MediaStore.Video.Media.SIZE, size);

		ContentResolver contentResolver = context.getContentResolver();
		Uri insert = contentResolver.insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
		// A null insert result is only logged, with an empty message.
		if (insert == null) {
			AppLog.logError("");
		}
	}

	public String[] queryVideoInfo(Activity activity, Uri uri) {
		String[] videoInfo = new String[3];
		final Cursor cursor = activity.managedQuery(uri,
				new String[] { MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION }, null, null, null);
		// Every row is scanned; rows with no duration or longer than 8000 ms are skipped, the
		// latter with a toast, and the last row that passes fills the array, which stays all null
		// when none do.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String durationstr = cursor.getString(2);
				if (durationstr == null || durationstr.equals("")) {
					continue;
				}

				int duration = Integer.parseInt(durationstr);
				if (duration > maxDuration) {
					Toast.makeText(activity, "对不起，上传的视频文件不能超过8秒",
							Toast.LENGTH_SHORT).show();
					continue;
				}

				videoInfo[0] = cursor.getString(0);
				videoInfo[1] = cursor.getString(1);
				videoInfo[2] = durationstr;
			} while (cursor.moveToNext());

		}
		return videoInfo;
	}

	void stopPreviewAndLock(Camera camera) {
		camera.stopPreview();
		camera.lock();
	}

	public boolean startRecording(final Context context, final Camera camera,
			final SurfaceView surface) {
		boolean isStarted = true;
		try {
			// MediaRecorder.setCamera can use the camera only after it is unlocked;
			// stopPreviewAndLock relocks it later.
			camera.unlock();

			prepareRecorder(context, camera, surface, true);
			startTime = System.currentTimeMillis();
			recorder.prepare();

			recorder.start();
		} catch (IllegalStateException e) {
			AppLog.logError("IllegalStateException:" + e.getMessage());
			e.printStackTrace();
			isStarted = false;
		} catch (IOException e) {
			AppLog.logError("IOException" + e.getMessage());
			e.printStackTrace();
			isStarted = false;
		} catch (RuntimeException e) {
			String message = e.getMessage();
			AppLog.logError("RuntimeException:" + e.getMessage());
			// Only the exact message "start failed." triggers a second attempt with the frame rate
			// left unset; other runtime failures return false.
			if (message.equals("start failed.")) {
				// setVideoFrameRate failed.
				try {
					prepareRecorder(context, camera, surface, false);

					startTime = System.currentTimeMillis();
					recorder.prepare();
					recorder.start();

				} catch (IOException e1) {
					AppLog.logError("IOException e1:" + e.getMessage());
					e1.printStackTrace();
					isStarted = false;
				} catch (RuntimeException e1) {
					AppLog.logError("RuntimeException e1:" + e.getMessage());
					e1.printStackTrace();
					isStarted = false;
				}
			} else {
				isStarted = false;
			}
		} catch (Exception e) {
			AppLog.logError("Exception:" + e.getMessage());
			e.printStackTrace();
			isStarted = false;
		}
		return isStarted;
	}

	public void stopRecording(final Context context, final Camera camera) {
		// Does nothing when no recording is active or the camera is null.
		if (recorder == null || camera == null)
			return;
		recorder.stop();
		recorder.release();
		recorder = null;
		stopPreviewAndLock(camera);
		if (outputFile != null) {
			// startTime now holds the elapsed milliseconds: a start at 1000 and a stop at 5500
			// report 4500.
			startTime = System.currentTimeMillis() - startTime;
			saveToMediaStore(context, outputFile.getName(),
					outputFile.getPath(), (int) (startTime),
					outputFile.length());
		}
		// Unlike the max-duration path, this path releases the camera and does not call the
		// listener.
		camera.release();
	}

	public void playVideo(final Context context, final String videoUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(videoUri);
		intent.setDataAndType(uri, "video/*");
		context.startActivity(intent);
	}

	File outputFile = null;

	private void setOutputFile(File f) {
		this.outputFile = f;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void setListener(VideoSavedListener listener) {
		this.listener = listener;
	}


}
