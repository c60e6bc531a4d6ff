package com.cylalix.miaozhao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.webkit.WebView;
import android.widget.Button;

import com.cylalix.miaozhao.dialog.LoadingDialog;
import com.cylalix.miaozhao.util.ImageUtils;
import com.cylalix.miaozhao.util.VideoRecorder;
import com.cylalix.miaozhao.view.WebPage;
import com.hejun.zhangbaoxun.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	MainActivity a;
	WebView web;

	/** The device's media store: one row for any URI, inserts and scans taken. */
	public static class Media extends ContentProvider {
		/**
		 * Shared by all queries; each test sets it before its pick. The row length must match the
		 * projection the app asks for: one value for the album photo, three for the video.
		 */
		static Object[] row;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(row);
			return c;
		}
		/**
		 * Answers any call with a Bundle whose EXTRA_STREAM is a file URI built from arg.
		 */
		public Bundle call(String m, String arg, Bundle b) {
			Bundle r = new Bundle();
			r.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return r;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.reply("/up/f", "{\"mid\":\"m1\",\"ext\":\"jpg\"}");
		Robolectric.setupContentProvider(Media.class, "media");
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = StartTest.webViewOf((WebPage) a.flipper.getTopPage(a.flipper.getCurrentTag()));
	}

	/** Runs what is due, with one frame so that drawing lets messages through. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	void seconds(int s) {
		// 50 passes of 20 ms make one second of clock time.
		for (int i = 0; i < s * 50; i++)
			idle();
	}

	void token() {
		a.getSharedPreferences("token_file", 0).edit().putString("token", "T").commit();
	}

	/** Hands the page command to the page, then taps menu button n (1..3) after checking its labels. */
	Intent menu(String cmd, String labels, int n) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cmd);
		idle();
		String shown = "";
		for (int id : new int[] { R.id.view_addpic_btn1, R.id.view_addpic_btn2, R.id.view_addpic_btn3 }) {
			// Labels are joined with a trailing slash each, so "A/B/C/" lists the three buttons in
			// order.
			shown += ((Button) a.addPicPopup.getContentView().findViewById(id)).getText() + "/";
		}
		assertEquals(labels, shown);
		// Index 0 is a filler so that n picks button n directly. The tap must close the popup, and
		// the result is the next started activity, null when the tap starts none.
		a.addPicPopup.getContentView().findViewById(new int[] { 0, R.id.view_addpic_btn1,
				R.id.view_addpic_btn2, R.id.view_addpic_btn3 }[n]).performClick();
		assertFalse(a.addPicPopup.isShowing());
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the loading dialog the upload showed to end; true if the page ran the callback. */
	boolean loadingEndsWithCallback(String js) throws Exception {
		// i == 0 forces one pass even before the dialog shows. The loop ends when no loading
		// dialog shows or after about 10 s. The check below then proves a LoadingDialog was shown
		// at all.
		for (int i = 0; i < 100 && (LoadingDialog.isLoadingShowing() || i == 0); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(LoadingDialog.isLoadingShowing());
		return js.equals(shadowOf(web).getLastLoadedUrl());
	}

	int posts() {
		int n = 0;
		for (TestServer.Exchange e : TestServer.requests)
			n += e.path.equals("/up/f") ? 1 : 0;
		return n;
	}

	void assertPosted(String field) throws Exception {
		TestServer.Exchange e = TestServer.await("/up/f");
		// The token must be sent in the query, and the file under the given multipart field name.
		assertEquals("token=T", e.query);
		assertTrue(e.bodyText().contains("name=\"" + field + "\"; filename="));
	}

	File noiseJpeg(File f, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Random pixels from seed 1 defeat JPEG compression, so a 2000x1500 image comes out large;
		// the photo test needs at least 300 KiB.
		Random r = new Random(1);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, r.nextInt());
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	@Test
	public void photoTakenIsCompressedAndUploaded() throws Exception {
		token();
		Intent camera = menu("hs://upload?c=cb&p=up/f", "拍照/从手机相册选择/取消/", 1);
		// A cancelled camera result must show no dialog and upload nothing.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		camera = menu("hs://upload?c=cb&p=up/f", "拍照/从手机相册选择/取消/", 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo where the camera intent's EXTRA_OUTPUT points, as a camera app
		// would.
		File taken = noiseJpeg(new File(out.getPath()), 2000, 1500);
		assertTrue(taken.length() >= 300 * 1024);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(loadingEndsWithCallback("javascript:cb('m1')"));
		assertPosted("thumbnail");
		File sent = new File(a.capturePath);
		// The file actually sent, at capturePath, must be a different file and smaller than the
		// photo taken.
		assertNotEquals(taken, sent);
		assertTrue(sent.length() < taken.length());

		File small = noiseJpeg(new File(taken.getParent(), "s.jpg"), 100, 100);
		// A 100x100 image is not recompressed: compressImage returns the source path, not the
		// target.
		assertEquals(small.getPath(), ImageUtils.compressImage(small.getPath(), taken.getPath() + "2"));
	}

	@Test
	public void albumPhotoIsSentOnlyWithToken() throws Exception {
		File jpg = noiseJpeg(File.createTempFile("pic", ".jpg"), 60, 40);
		Media.row = new Object[] { jpg.getPath() };
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// With an empty token nothing is posted and no callback runs. posts() counts all requests
		// so far, so after "T" it is 1, matching t.length().
		for (String t : new String[] { "", "T" }) {
			a.getSharedPreferences("token_file", 0).edit().putString("token", t).commit();
			Intent pick = menu("hs://upload?c=cb&p=up/f", "拍照/从手机相册选择/取消/", 2);
			assertEquals("image/*", pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
			// Serves the picked URI's content from the JPEG file.
			shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(jpg));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			assertEquals(t.length() > 0, loadingEndsWithCallback("javascript:cb('m1')"));
			assertEquals(t.length(), posts());
		}
		assertPosted("thumbnail");
	}

	@Test
	public void pickedVideoOver8sRefusedElseUploaded() throws Exception {
		token();
		File mp4 = File.createTempFile("vid", ".mp4");
		Files.write(mp4.toPath(), new byte[] { 1, 2, 3 });
		Intent pick = menu("hs://upload_video?c=vc&p=up/f", "拍摄/从手机中选择/取消/", 2);
		assertEquals("video/*", pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		Intent data = new Intent().setData(Uri.parse("content://media/external/video/media/2"));
		// The third value, 9000, exceeds the 8 s limit, so the pick is refused with a toast and no
		// dialog; 8000 below is accepted.
		Media.row = new Object[] { "v", mp4.getPath(), "9000" };
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		assertEquals("对不起，上传的视频文件不能超过8秒", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		Media.row = new Object[] { "v", mp4.getPath(), "8000" };
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		assertTrue(loadingEndsWithCallback("javascript:vc('m1')"));
		assertPosted("thumbnail_video");
		assertEquals(1, posts());

		// The cancel button starts nothing; its null result is ignored.
		menu("hs://upload_video?c=vc&p=up/f", "拍摄/从手机中选择/取消/", 3);
	}

	CameraRecorderActivity recorder(Intent i) {
		CameraRecorderActivity r = Robolectric.buildActivity(CameraRecorderActivity.class, i).setup().get();
		// button1 starts recording.
		r.findViewById(R.id.button1).performClick();
		return r;
	}

	AlertDialog saveDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定分享该视频吗？", shadowOf(d).getMessage());
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void recordedVideoIsReturnedAndUploaded() throws Exception {
		token();
		Intent rec = menu("hs://upload_video?c=vc&p=up/f", "拍摄/从手机中选择/取消/", 1);
		CameraRecorderActivity r = recorder(rec);
		seconds(1);
		// One second in, the tip shows 00：00：01, with full-width colons.
		assertEquals("00：00：01", r.tipView.getText().toString());
		r.findViewById(R.id.button2).performClick();
		saveDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Intent result = shadowOf(r).getResultIntent();
		// One byte is written to the returned path so there is a file to upload.
		Files.write(new File(result.getStringExtra("videoPath")).toPath(), new byte[] { 1 });
		shadowOf(a).receiveResult(rec, Activity.RESULT_OK, result);
		assertTrue(loadingEndsWithCallback("javascript:vc('m1')"));
		assertPosted("thumbnail_video");
	}

	@Test
	public void recorderAsksToShareOnBackAndAt8sCancelCloses() throws Exception {
		CameraRecorderActivity r = recorder(null);
		r.onBackPressed();
		saveDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());

		r = recorder(null);
		// After 9 s the tip stays at 00：00：08. The max-duration event is then fired through the
		// listener on the MediaRecorder, read by reflection from the VideoRecorder singleton;
		// recording must stop and the share dialog show.
		seconds(9);
		assertEquals("00：00：08", r.tipView.getText().toString());
		Field f = VideoRecorder.class.getDeclaredField("recorder");
		f.setAccessible(true);
		MediaRecorder mr = (MediaRecorder) f.get(VideoRecorder.getInstance());
		shadowOf(mr).getInfoListener().onInfo(mr, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertFalse(r.recording);
		saveDialog();
	}

	@Test
	public void recorderReopensTheCameraWhenItsScreenComesBack() {
		CameraRecorderActivity r = Robolectric.buildActivity(CameraRecorderActivity.class).setup().get();
		SurfaceHolder holder = r.surfaceView.getHolder();
		// Destroying and then recreating the surface must leave the activity with a camera again.
		r.surfaceDestroyed(holder);
		r.surfaceCreated(holder);
		assertNotNull(r.camera);
	}

	/** A device without a camera. */
	@Implements(Camera.class)
	public static class NoCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void recorderWithoutCameraToastsAndCloses() {
		// Only create runs, so the toast and the finish must both come from onCreate.
		CameraRecorderActivity r = Robolectric.buildActivity(CameraRecorderActivity.class).create().get();
		assertEquals("摄像头不能用!", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
	}

	@Test
	public void showVideosOpensTheViewer() {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hs://show_videos?o=42");
		// Read with no idle, so the viewer must be started within shouldOverrideUrlLoading itself.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://service.example/videoShow/42", i.getDataString());
		assertEquals("video/*", i.getType());
	}
}
