/*
 * Tests the update flow. At start MainActivity posts a version check to the local TestServer and
 * shows a confirm dialog only for a newer version. Confirming starts DownloadService, which
 * downloads into a temp file, resumes a partial one, moves the finished file into place and offers
 * install from its notification. Downloads run on DownloadTask threads, so tests join those
 * threads or poll the temp file's length, then idle the main looper so notification updates run.
 * setUp resets the server's requests and replies, and refills the apk bytes from Random seeded 1,
 * so every test sees the same content.
 */
package com.cylalix.miaozhao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.miaozhao.network.DownloadTask;
import com.cylalix.miaozhao.network.Downloadable;
import com.cylalix.miaozhao.service.DownloadService;
import com.cylalix.miaozhao.util.ImageUtils;
import com.cylalix.miaozhao.util.UpdateParser;
import com.hejun.zhangbaoxun.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	static final String CHECK = "/service/v1/CheckVersion";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * 200 KiB, 204800 bytes; half of it, 102400, is what awaitHalf waits for.
	 */
	final byte[] apk = new byte[200 * 1024];
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		new Random(1).nextBytes(apk);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The check reply the app parses; the version and link are spliced into fixed JSON.
	 */
	static String answer(String version, String link) {
		return "{\"ServiceResponse\":{\"MsgType\":\"update\",\"appVersion\":\"" + version
				+ "\",\"downLink\":\"" + link + "\",\"isChange\":\"0\"}}";
	}

	/** Starts MainActivity against a server offering version 1.1 at link; its update dialog. */
	AlertDialog start(String link) throws Exception {
		// The reply is registered before the activity is built, so the check sent during setup
		// finds it.
		TestServer.reply(CHECK, answer("1.1", link));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog appears only after the reply returns from another thread; this polls up to
		// about 10 s.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title shows that the latest dialog is the update dialog.
		assertEquals(app.getString(R.string.update_confirm), shadowOf(dialog).getTitle());
		return dialog;
	}

	/** Taps confirm; the service intent started, checked to resolve to DownloadService. */
	Intent confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), serviceOf(intent));
		return intent;
	}

	String serviceOf(Intent intent) {
		// Resolves through the package manager rather than reading the component, so an intent
		// without an explicit component also passes if it resolves to the service.
		return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	static void joinDownloads() throws InterruptedException {
		// Joins each live DownloadTask thread for up to 10 s; threads that already ended are not
		// listed, so this returns at once when none run.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DownloadTask) {
				t.join(10000);
			}
		}
	}

	/** Waits, bounded to ~10 s, until the named download's temp file holds half the apk, then idles. */
	void awaitHalf(String fileName) throws InterruptedException {
		File tmp = new File(ImageUtils.getTempPath(fileName));
		for (int i = 0; i < 100 && tmp.length() < apk.length / 2; i++) {
			Thread.sleep(100);
		}
		idle();
	}

	Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the first posted notification; in the two-download test it is read before the
		// second download starts.
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** The download notification's view as shown. */
	View shown() {
		// Inflates the RemoteViews into a real view so its text and progress can be read.
		return notification().contentView.apply(app, null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int progress(View v) {
		return ((ProgressBar) v.findViewById(R.id.notification_pb_download)).getProgress();
	}

	@Test
	public void startPostsTheFormAndOnlyANewerVersionAsksToUpdateWhichNeedsAnSdCard() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("D1");
		AlertDialog dialog = start("http://service.example/app.apk");
		TestServer.Exchange check = TestServer.await(CHECK);
		// The host header is app.example though the server was bound by looking up
		// service.example; both names reach the same server. The body carries the device, the
		// device id D1 and d=1.
		assertEquals("POST app.example AppType=YOUR_APP_TYPE", check.method + " " + check.host + " " + check.query);
		assertEquals("b=" + android.os.Build.DEVICE + "&c=D1&d=1", check.bodyText());

		// Versions 1.0, 0.9 and 1.0.0 must leave the 1.1 dialog as the latest, while 2 must open a
		// new one.
		main.checkUpdate(UpdateParser.parseUpdateResponse(answer("1.0", "x")));
		main.checkUpdate(UpdateParser.parseUpdateResponse(answer("0.9", "x")));
		main.checkUpdate(UpdateParser.parseUpdateResponse(answer("1.0.0", "x")));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		main.checkUpdate(UpdateParser.parseUpdateResponse(answer("2", "x")));
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// With storage removed, confirming must only toast; no service may start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.alert_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void checksAnsweredWithAnErrorLeaveLaterChecksWorking() throws Exception {
		// setUp leaves no reply for CHECK, so both checks get 404; each loop waits until its
		// request has reached the server. A later check with a reply must still show the dialog.
		for (int checks = 1; checks <= 2; checks++) {
			Robolectric.buildActivity(MainActivity.class).setup();
			for (int i = 0; i < 100 && TestServer.requests.size() < checks; i++) {
				Thread.sleep(100);
			}
		}
		start("http://service.example/app.apk");
	}

	@Test
	public void downloadResumesItsTempFileAndEndsOfferingInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestServer.reply("/app.apk", apk);
		Intent intent = confirm(start("http://service.example/app.apk"));
		// The temp file is pre-filled with the first 5000 bytes, so the service must resume from
		// there.
		File tmp = new File(ImageUtils.getTempPath("1_1app.apk"));
		tmp.getParentFile().mkdirs();
		Files.write(tmp.toPath(), Arrays.copyOf(apk, 5000));

		// create then startCommand delivers the confirm intent with start id 1.
		ServiceController<DownloadService> service =
				Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		joinDownloads();
		idle();

		// whole only if the request asked for "bytes=5000-" and got the rest
		File file = ImageUtils.getFile("1_1app.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The temp file must be gone once the whole file is in place.
		assertFalse(tmp.exists());
		View v = shown();
		assertEquals(app.getString(R.string.click_to_install), text(v, R.id.notification_txt_hint));
		assertEquals(100, progress(v));
		// The notification's tap must view the downloaded file as a package archive.
		Intent install = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void tappingTheDownloadingNotificationCancelsTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final CountDownLatch release = new CountDownLatch(1);
		// sends half the file, then waits for the test
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			// Announces the full length but writes half and then blocks on the latch for up to 10
			// s, holding the download midway so its progress lies strictly between 0 and 100.
			ex.sendResponseHeaders(200, apk.length);
			OutputStream out = ex.getResponseBody();
			out.write(apk, 0, apk.length / 2);
			out.flush();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			out.write(apk, apk.length / 2, apk.length / 2);
			out.close();
		});
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			// The link uses app.example with the slow server's ephemeral port.
			Intent intent = confirm(start("http://app.example:" + slow.getAddress().getPort() + "/app.apk"));
			ServiceController<DownloadService> service =
					Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
			awaitHalf("1_1app.apk");
			View v = shown();
			assertEquals(app.getString(R.string.downloading), text(v, R.id.notification_txt_hint));
			assertEquals(app.getString(R.string.click_to_cancel), text(v, R.id.notification_txt_cancel));
			assertTrue(progress(v) > 0 && progress(v) < 100);

			// a second download runs beside it; the first's notification still cancels the first
			PendingIntent tapFirst = notification().contentIntent;
			// Copies the first intent and replaces its action_download_apk extra with a second
			// Downloadable.
			Intent second = new Intent(intent).putExtra("action_download_apk",
					new Downloadable("http://app.example:" + slow.getAddress().getPort() + "/b.apk", "b", "2"));
			service.get().onStartCommand(second, 0, 2);
			awaitHalf("2b.apk");

			// Firing the first notification's intent starts DownloadService with a stop intent;
			// the test reads it and delivers it by hand as start id 3.
			tapFirst.send();
			Intent stop = shadowOf(app).getNextStartedService();
			assertEquals(DownloadService.class.getName(), serviceOf(stop));
			service.get().onStartCommand(stop, 0, 3);
			// Lets both server handlers finish; the cancelled download must leave no final file
			// while the other completes.
			release.countDown();
			joinDownloads();
			assertFalse(ImageUtils.getFile("1_1app.apk").exists());
			assertTrue(ImageUtils.getFile("2b.apk").exists());
			idle();
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		} finally {
			// Counted down again so a failed assertion never leaves handler threads blocked;
			// stop(0) closes the server at once.
			release.countDown();
			slow.stop(0);
		}
	}
}
