/*
 * Robolectric tests for the image viewer. openViewer launches MainActivity and hands its top page
 * a show_images command for ids 1 and 2. The resulting intent builds ImageZoomFragmentActivity,
 * whose pager fragments download from TestServer, write the files under CachePaths and show them.
 * The tests then check the title position, caching, tap toggling, pinch and drag on the image
 * matrix, the failure path, local files and the internal cache fallback.
 */
package com.cylalix.miaozhao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.miaozhao.scaleimage.CachePaths;
import com.cylalix.miaozhao.scaleimage.ImageZoomFragment;
import com.cylalix.miaozhao.scaleimage.ImageZoomFragmentActivity;
import com.cylalix.miaozhao.view.WebPage;
import com.hejun.zhangbaoxun.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	/**
	 * The address of item 2 as the viewer caches it; the tests look up its file under the
	 * "chatmessage" kind.
	 */
	private static final String URL2 = "http://service.example/media/2?source=1";
	private byte[] png;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 800×800 PNG, so showsPicture can tell a decoded download apart from a placeholder by
		// its width.
		Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
	}

	@Test
	public void showImagesDownloadsCachesShowsAndSwipesTapsZoomsDragsCloses() throws Exception {
		TestServer.reply("/media/1", png);
		TestServer.reply("/media/2", png);
		ImageZoomFragmentActivity viewer = openViewer();
		TextView title = (TextView) viewer.findViewById(R.id.title_text);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.activity_imagezoom_viewpager);
		// i=1 in the command selects the second of the two images, so the pager opens at index 1
		// and the title counts it as picture 2 of 2.
		assertEquals("第2张，共2张", title.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// Each download request reaches the server with the query source=1.
		assertEquals("source=1", TestServer.await("/media/1").query);
		assertEquals("source=1", TestServer.await("/media/2").query);

		ImageZoomFragment fragment = fragment(viewer, 1);
		ImageView image = image(fragment);
		assertTrue(showsPicture(image));
		assertTrue(showsPicture(image(fragment(viewer, 0))));
		// Once the picture is shown, the progress panel is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.fragment_image_zoom_ll_progressbar).getVisibility());
		// The downloaded bytes are written unchanged to the cache file for URL2.
		assertArrayEquals(png, Files.readAllBytes(new File(CachePaths.getFilePath(URL2, "chatmessage", viewer)).toPath()));

		pager.setCurrentItem(0);
		assertEquals("第1张，共2张", title.getText().toString());

		View head = viewer.findViewById(R.id.head_title);
		// Each tap on the image toggles the header between GONE and VISIBLE.
		image.performClick();
		assertEquals(View.GONE, head.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, head.getVisibility());

		// The fragment is the image's touch listener, so the test calls its onTouch directly with
		// built events.
		assertSame(fragment, shadowOf(image).getOnTouchListener());
		Matrix before = new Matrix(image.getImageMatrix());
		fragment.onTouch(image, event(MotionEvent.ACTION_DOWN, 100, 100));
		// The two pointers start about 141 px apart and move to about 198 px apart, a pinch out by
		// about 1.4 that must change the image matrix.
		fragment.onTouch(image, event(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 200));
		fragment.onTouch(image, event(MotionEvent.ACTION_MOVE, 80, 80, 220, 220));
		fragment.onTouch(image, event(MotionEvent.ACTION_POINTER_UP, 80, 80, 220, 220));
		Matrix zoomed = new Matrix(image.getImageMatrix());
		assertNotEquals(before, zoomed);
		// One pointer goes down and moves by (-50, -40), a drag: onTouch consumes it and the
		// matrix changes again.
		fragment.onTouch(image, event(MotionEvent.ACTION_DOWN, 150, 150));
		assertTrue(fragment.onTouch(image, event(MotionEvent.ACTION_MOVE, 100, 110)));
		assertNotEquals(zoomed, image.getImageMatrix());

		// The header's left button finishes the viewer.
		viewer.findViewById(R.id.btn_headLeft).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aCachedImageIsShownWithNoRequestAndAFailedDownloadHasNoTouchHandling() throws Exception {
		// Writes the PNG to item 2's cache path before opening, so item 2 should be shown from
		// disk without a request.
		File cached = new File(CachePaths.getFilePath(URL2, "chatmessage", org.robolectric.RuntimeEnvironment.getApplication()));
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(png);
		out.close();
		ImageZoomFragmentActivity viewer = openViewer();
		assertTrue(showsPicture(image(fragment(viewer, 1))));

		// /media/1 has no reply, so the server answers 404.
		assertNotNull(TestServer.await("/media/1"));
		ImageView failed = image(fragment(viewer, 0));
		assertFalse(showsPicture(failed));
		// The progress shown when the download started stays up.
		assertEquals(View.VISIBLE, fragment(viewer, 0).getView().findViewById(R.id.fragment_image_zoom_ll_progressbar).getVisibility());
		// A failed item gets no touch listener, so it cannot be zoomed or dragged.
		assertNull(shadowOf(failed).getOnTouchListener());
		// No request for item 2 reached the server; the cached file was used.
		for (TestServer.Exchange e : TestServer.requests) {
			assertFalse(e.path.equals("/media/2"));
		}
	}

	@Test
	public void aLocalImageIsShownAndATapTogglesTheTitleBar() throws Exception {
		File local = File.createTempFile("local", ".png");
		Files.write(local.toPath(), png);
		ArrayList<String[]> al = new ArrayList<String[]>();
		// Each entry of the "al" extra is a String array; here the first element is the local file
		// path and the second is "local".
		al.add(new String[] { local.getPath(), "local" });
		ImageZoomFragmentActivity viewer = Robolectric
				.buildActivity(ImageZoomFragmentActivity.class, new Intent().putExtra("al", al)).setup().get();
		ImageView image = image(fragment(viewer, 0));
		assertTrue(showsPicture(image));
		image.performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.head_title).getVisibility());
	}

	@Test
	public void withoutExternalStorageImagesAreCachedInternally() {
		Context app = RuntimeEnvironment.getApplication();
		Context noExternal = new ContextWrapper(app) {
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		};
		// When there is no external cache dir, CachePaths falls back to the app's internal cache
		// dir plus sandu/imageCache/.
		assertEquals(app.getCacheDir() + "/sandu/imageCache/", CachePaths.getCacheDir(noExternal));
	}

	/**
	 * Launching MainActivity builds its first web page. That page's WebViewClient must consume the
	 * show_images command, and the activity intent it starts is then built and set up.
	 */
	private static ImageZoomFragmentActivity openViewer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebPage page = (WebPage) main.flipper.getTopPage(main.flipper.getCurrentTag());
		WebView webView = StartTest.webViewOf(page);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "hs://show_images?o=1,2&i=1"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ImageZoomFragmentActivity.class, intent).setup().get();
	}

	private static ImageZoomFragment fragment(ImageZoomFragmentActivity viewer, int position) {
		// Fragments are found by the tag FragmentPagerAdapter gives each page: "android:switcher:"
		// followed by the pager id and the position.
		return (ImageZoomFragment) viewer.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.activity_imagezoom_viewpager + ":" + position);
	}

	private static ImageView image(ImageZoomFragment fragment) {
		return (ImageView) fragment.getView().findViewById(R.id.fragment_image_zoom_iv);
	}

	/**
	 * Runs the main looper until the image shows the 800 px picture, or for 3 s. (Robolectric's
	 * default graphics decode a missing file to a small placeholder bitmap, not null.)
	 */
	private static boolean showsPicture(ImageView image) throws InterruptedException {
		// Up to 30 rounds of a 100 ms sleep and 100 ms of main-looper time, about 3 s in all.
		// Sleeping lets work off the main thread move on, and idling runs whatever it has posted
		// back.
		for (int i = 0; i < 30; i++) {
			if (image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 800) {
				return true;
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return false;
	}

	private static MotionEvent event(int action, float... xy) {
		// xy holds one x,y pair per pointer; pointers get ids 0 to n-1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The down and event times are 0, meta and button state are 0, x and y precision are 1,
		// and the rest are 0. The action carries no pointer index bits, so POINTER_DOWN and
		// POINTER_UP name index 0.
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
