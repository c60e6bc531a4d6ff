/*
 * Shows a camera preview rotated for portrait on a SurfaceView and drives video recording through
 * the shared VideoRecorder instance with start and stop buttons. The camera is opened in onCreate
 * before the views are wired, and the preview is bound in surfaceChanged. The camera is released
 * in surfaceDestroyed and opened again in surfaceCreated. Pressing back while recording stops the
 * recorder and the timer, then asks through a dialog whether to keep the video.
 */
package com.cylalix.miaozhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.VideoRecorder;

public class CameraRecorderActivity extends Activity implements SurfaceHolder.Callback {
	
	TextView tipView;
	SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	Camera camera;
	/**
	 * True only after startPreview succeeds, so surfaceChanged knows to stop a running preview
	 * before rebinding it.
	 */
	private boolean previewing = false;
	
	boolean recording = false;
	
	int elapsedSeconds = 0;
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	
	Handler handler = new Handler();
	/**
	 * Posted on handler while recording; onBackPressed removes its pending posts so the timer
	 * stops with the recording.
	 */
	Runnable recordTimer = new RecordTimerTask(this);
	
	protected void openCamera() {
		// Camera.open() returns null when the device has no back-facing camera, which leads to the
		// toast and finish below.
		camera = Camera.open();
		if(camera!=null) {
			Camera.Parameters params = camera.getParameters();
			// setRotation turns the orientation of captured pictures, while setDisplayOrientation
			// below turns the on-screen preview; both are needed for a portrait layout.
			params.setRotation(90);
			camera.setParameters(params);
			camera.setDisplayOrientation(90);
		} else {
			Toast.makeText(getApplicationContext(), "摄像头不能用!", Toast.LENGTH_LONG).show();
			finish(); 
		}
	}
	
	protected void initViews() {
		tipView = (TextView) findViewById(R.id.tv);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Older Android versions require push buffers for a camera preview surface; newer ones set
		// this themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		Button startButton = (Button) findViewById(R.id.button1);
		Button stopButton = (Button) findViewById(R.id.button2);
		
		// The listener goes on the shared recorder, so a stop raised by the recorder reaches this
		// activity.
		VideoRecorder.getInstance().setListener(new RecordStopListener(this));
		startButton.setOnClickListener(new RecordStartClickListener(this));
		stopButton.setOnClickListener(new RecordStopClickListener(this));
	}
	
	protected void showSaveDialog() {
		DialogInterface.OnClickListener saveListener = new SaveVideoDialogListener(this);
		
		DialogInterface.OnClickListener cancelListener = new FinishDialogListener(this);
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定分享该视频吗？")
			.setPositiveButton("确定", saveListener)
			.setNegativeButton("取消", cancelListener)
			.create();
		// Touching outside does not dismiss the dialog, so the user is pushed to pick one of the
		// two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// The recorder is stopped and the timer removed before the dialog appears, so the elapsed
		// time stops at the moment back was pressed.
		if(recording) {
			VideoRecorder.getInstance().stopRecording(this, camera);
			handler.removeCallbacks(recordTimer);
			showSaveDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_recorder);
		openCamera();
		initViews();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
		// Without a surface there is nothing to bind the preview to yet.
		if(surfaceHolder.getSurface() == null) return;
		if(previewing) {
			// The preview has to be stopped before its display surface can be changed.
			camera.stopPreview(); 
		}
		
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			previewing = true;
		} catch(Exception ex) {
			AppLog.logDebug("出现错误  Error setting camera preview:"+ex.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// surfaceDestroyed released the camera when the screen was left, so it is opened again.
		if(camera == null) {
			openCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		try {
			if(camera != null) {
				camera.release();
				camera = null;
			}
			// Reset so that the next surfaceChanged does not call stopPreview on a newly opened
			// camera.
			previewing = false;
		} catch(Exception ex) {
			
		}
	}
}
