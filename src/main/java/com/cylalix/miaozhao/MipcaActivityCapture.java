/*
 * Activity that scans a QR code either live from the camera or from an image picked in the album,
 * and returns the decoded text and bitmap to its caller. Live scanning opens the camera driver
 * once a preview surface exists and then creates a CaptureActivityHandler, which calls
 * handleDecode with a result. The album route resolves the picked image's file path, shows a
 * progress dialog and decodes on a worker thread. onPause stops the decoder and closes the camera,
 * and onResume reopens them, so the handler is null while the activity is paused.
 */
package com.cylalix.miaozhao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.zxing.camera.CameraManager;
import com.cylalix.miaozhao.zxing.decoding.BitmapLuminanceSource;
import com.cylalix.miaozhao.zxing.decoding.CaptureActivityHandler;
import com.cylalix.miaozhao.zxing.decoding.InactivityTimer;
import com.cylalix.miaozhao.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Scans a QR code from the camera preview or from an album image.
 */
public class MipcaActivityCapture extends Activity implements Callback,
		OnClickListener {

	/**
	 * Created in initCamera and set to null in onPause, so getHandler returns null while the
	 * activity is paused.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
	 * at once or waits for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and passed to the decode handler as the formats and character
	 * set.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared when the ringer mode is not normal, which also keeps initBeepSound from creating the
	 * player.
	 */
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * Set by scanningImage to the downsampled album image.
	 */
	Bitmap scanBitmap;
	/**
	 * Album image path filled in by onActivityResult; null when it cannot be resolved.
	 */
	String selectedImagePath;
	// 在主线程返回图片扫描结果
	Handler scanResultHandler = new ScanResultHandler(this);
	/**
	 * Progress dialog that cannot be cancelled, shown while an album image is decoded.
	 */
	ProgressDialog mProgress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);

		// Initialises the camera manager singleton before initCamera and onPause call getInstance.
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		ImageButton headleft = (ImageButton) findViewById(R.id.btn_headLeft);
		headleft.setVisibility(View.VISIBLE);
		headleft.setOnClickListener(this);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		ImageButton headright = (ImageButton) findViewById(R.id.btn_headRight);
		headright.setVisibility(View.VISIBLE);
		headright.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Waits for the decode handler to stop before the camera is closed. Clearing the field
			// lets initCamera build a new handler on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// The push-buffer type is needed for camera preview on older Android versions and is
			// ignored by newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera cannot be opened, the method returns without a decode handler, so no live
		// scanning starts.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Both onResume and surfaceCreated can reach this point, so an existing handler is kept.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Called with a decoded result from the live camera; it beeps and vibrates before returning
	 * the text.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		returnScanResult(result.getText(), barcode);
	}

	/**
	 * 返回扫码结果处理
	 * 
	 * @param resultString
	 *            二维码的结果信息
	 * @param bitmap
	 *            二维码图片
	 */
	void returnScanResult(String resultString, Bitmap bitmap) {
		// An empty result only shows a toast and keeps the activity open. Otherwise the text and
		// bitmap go back in the result and bitmap extras with RESULT_OK.
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			bundle.putParcelable("bitmap", bitmap);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			finish();
		}

	}

	private void initBeepSound() {
		// Runs on each resume but creates the player at most once. If loading the raw beep fails,
		// the player stays null and only vibration is used.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Volume 0.1 on both channels keeps the beep quiet on the music stream.
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding to 0 lets the next start play the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 扫描二维码图片的方法
	 */
	public Result scanningImage(String path) {
		// Returns null for an empty path, an image that cannot be decoded or no QR code found;
		// otherwise returns the decoded result.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills in the size fields and returns no bitmap.
		options.inJustDecodeBounds = true; // 先获取原大小
		scanBitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// The sample size is the height divided by 200. A 1000-pixel-high image gives 5, about a
		// 200-pixel height, though the decoder may round it to a power of two. A height under 200
		// gives 0, which is raised to 1.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		scanBitmap = BitmapFactory.decodeFile(path, options);
		// A missing file or one that is no image decodes to null.
		if (scanBitmap == null) {
			return null;
		}
		BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		Result result;
		try {
			result = reader.decode(binaryBitmap, hints);
			return result;

		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Album image chosen in the chooser opened by the right header button.
			case 100:
				// 获取选中图片的路径
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				// With no cursor, no row or no path column, the path is null and the scan fails.
				selectedImagePath = null;
				if (cursor != null) {
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column != -1 && cursor.moveToFirst()) {
						selectedImagePath = cursor.getString(column);
					}
					cursor.close();
				}

				// Shown before the worker starts; the user cannot cancel it, so it stays until
				// code dismisses it.
				mProgress = new ProgressDialog(MipcaActivityCapture.this);
				mProgress.setMessage("正在扫描...");
				mProgress.setCancelable(false);
				mProgress.show();

				// Decoding runs off the main thread; DecodeRunnable posts the outcome to
				// scanResultHandler.
				new Thread(new DecodeRunnable(this)).start();

				break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Opens a chooser for any image type; the result arrives in onActivityResult under code
		// 100.
		case R.id.btn_headRight:
			/*
			 * 打开手机中的相册
			 */
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
			innerIntent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
			this.startActivityForResult(wrapperIntent, 100);
			break;
		// The left header button closes the scanner without setting a result, so the caller gets
		// the default canceled result.
		case R.id.btn_headLeft:
			finish();
			break;
		}

	}
}
