package com.cylalix.miaozhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.cylalix.miaozhao.view.WebPage;
import com.cylalix.miaozhao.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hejun.zhangbaoxun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Payload of every generated symbol; assertReturned compares the returned extra to it exactly,
	 * and the last test builds the same JSON shape with other type values.
	 */
	static final String CODE = "{\"ID\":\"7\",\"type\":\"community\"}";

	@Before
	public void setUp() {
		// The host's media player plays the scanner's beep as a 1 s sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * The matrix must have exactly the size of the frame or bitmap it is copied into (640x480 and
	 * 200x200 here), since the loops read it pixel by pixel with true meaning a dark module.
	 */
	private static BitMatrix qr(int width, int height) throws Exception {
		return new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, width, height);
	}

	/** Idles the main looper until the activity finishes or a toast shows, bounded to ~10 s. */
	private static void await(Activity activity) throws InterruptedException {
		// Ends on the first of three things: the activity finishing (success), any toast
		// (failure), or 100 passes of idle plus 100 ms, about 10 s. Since any toast ends the wait,
		// callers reset ShadowToast between picks so that an earlier toast does not end the next
		// wait at once.
		for (int i = 0; i < 100 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void assertReturned(Activity activity) {
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(CODE, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void previewFrameWithCodeIsReturned() throws Exception {
		// setup() runs the activity through create, start and resume before the surface and camera
		// are used.
		ActivityController<MipcaActivityCapture> controller = Robolectric
				.buildActivity(MipcaActivityCapture.class).setup();
		MipcaActivityCapture capture = controller.get();
		// The SurfaceView never gets a real surface, so the callback is called by hand with its
		// holder; the camera is then read by reflection from the CameraManager singleton's private
		// field.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) field.get(CameraManager.getInstance()));

		// NV21: a 640x480 luminance plane holding the code, then the chroma plane at neutral grey
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Every byte starts at 128, so the chroma part after the 307200-byte luminance plane
		// (640*480/2 = 153600 bytes) stays neutral; the loop below overwrites only luminance.
		Arrays.fill(frame, (byte) 128);
		BitMatrix code = qr(640, 480);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Dark modules become luminance 0 and light ones 255; the cast is needed because
				// 255 is outside the signed byte range and is stored as -1.
				frame[y * 640 + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Delivers the frame to the preview callback the activity registered, as the camera would.
		camera.invokePreviewCallback(frame);
		await(capture);
		assertReturned(capture);
		// Pausing must stop the camera preview.
		controller.pause();
		assertFalse(camera.isPreviewing());
	}

	/** Picks the image through the album button; the path comes back from a media query. */
	private static void pick(MipcaActivityCapture capture, boolean withCode) throws Exception {
		// Without withCode the 200x200 image stays plain white and holds no code, which is the
		// failing case.
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.WHITE);
		if (withCode) {
			BitMatrix code = qr(200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		File file = File.createTempFile("album", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		album(capture, MediaStore.Images.Media.DATA, file.getPath());
	}

	/** Picks through the album button an image whose media row holds path in the given column. */
	private static void album(MipcaActivityCapture capture, String column, String path) throws Exception {
		// The URI is derived from the path's hash so that each path gets its own URI; the cursor
		// registered for it has one row and one column.
		Uri uri = Uri.parse("content://media.test/images/" + path.hashCode());
		RoboCursor cursor = new RoboCursor();
		// The column name matters: passing TITLE gives a row that lacks the DATA column holding
		// the path.
		cursor.setColumnNames(Arrays.asList(column));
		cursor.setResults(new Object[][] { { path } });
		shadowOf(capture.getContentResolver()).setCursor(uri, cursor);

		// The album button must start a chooser for a result; the test then answers it with the
		// URI as the picked item.
		capture.findViewById(R.id.btn_headRight).performClick();
		Intent chooser = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		await(capture);
		// The progress dialog must be hidden again after either outcome.
		assertFalse(capture.mProgress.isShowing());
	}

	@Test
	public void albumImageIsDecodedOrFails() throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class)
				.setup().get();
		pick(capture, false);
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());

		// a file that is gone, and a row without the path column, fail the same way
		ShadowToast.reset();
		// A path that does not exist on disk.
		album(capture, MediaStore.Images.Media.DATA, new File("gone.png").getAbsolutePath());
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		album(capture, MediaStore.Images.Media.TITLE, "album");
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The same capture activity serves all four picks; only this one, holding a code, may
		// finish it.
		pick(capture, true);
		assertReturned(capture);
	}

	@Test
	public void scanResultOpensCommodityOrMemberPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each case pairs the type value in the returned JSON with the path the page must load,
		// relative to the service base.
		String[][] cases = { { "community", "shop/showCommodityDetail?comID=7" },
				{ "user", "member/7" } };
		for (String[] c : cases) {
			WebView web = StartTest.webViewOf((WebPage) main.flipper.getTopPage(main.flipper.getCurrentTag()));
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hs://ihjscan");
			shadowOf(Looper.getMainLooper()).idle();
			Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

			// The result holds ID 7 and the case's type; the top page is looked up again
			// afterwards before reading its last URL.
			shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
					new Intent().putExtra("result", "{\"ID\":\"7\",\"type\":\"" + c[0] + "\"}"));
			shadowOf(Looper.getMainLooper()).idle();
			web = StartTest.webViewOf((WebPage) main.flipper.getTopPage(main.flipper.getCurrentTag()));
			// the page appends the device id (and token) to URLs on the base
			assertEquals("http://service.example/" + c[1],
					shadowOf(web).getLastLoadedUrl().replaceAll("[?&]deviceid=.*", ""));
		}
	}
}
