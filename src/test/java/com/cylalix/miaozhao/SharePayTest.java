package com.cylalix.miaozhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.cylalix.miaozhao.view.WebPage;
import com.hejun.zhangbaoxun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharePayTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Taken from the top page at setup; a test that switches tabs fetches the new page through
	 * currentPage instead.
	 */
	WebView webView;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = StartTest.webViewOf(currentPage());
	}

	/** onDestroy drops the share board's instance, which holds the activity. */
	@After
	public void tearDown() {
		controller.destroy();
	}

	private WebPage currentPage() {
		return (WebPage) activity.flipper.getTopPage(activity.flipper.getCurrentTag());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void command(String url) {
		// The idle after the call runs what the client posted, so assertions see its effects.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		idle();
	}

	/** The text/plain ACTION_SEND intent inside the chooser the app started. */
	private Intent sharedIntent() {
		// getNextStartedActivity consumes the intent, so each share command is read by exactly one
		// call here.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	/** Polls until the page runs javascript:cb(...), bounded to ~10 s. */
	private String callbackRun() throws InterruptedException {
		// Polls because the callback comes from work off the main thread; returns null after 100
		// passes of idle plus 100 ms.
		for (int i = 0; i < 100; i++) {
			idle();
			String last = shadowOf(webView).getLastLoadedUrl();
			if (last != null && last.startsWith("javascript:cb(")) {
				return last;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void shareCommandOpensChooserWithResolvedFields() {
		command("hs://ihjshare?title=T&imageurl=/img/a.png&des=D&link=/s/1");
		Intent send = sharedIntent();
		assertEquals("常见疾病怎么治？妙招可以帮到您!", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text lists des, the resolved link and the resolved image URL, one per line.
		assertEquals("D\nhttp://service.example/s/1\nhttp://service.example/img/a.png",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// Values must be decoded after the query is split, so an encoded & stays inside its value:
		// des x%26y gives x&y, and the link decodes to /s?a=1&b=2 before being resolved.
		command("hs://ihjshare?des=x%26y&link=%2Fs%3Fa%3D1%26b%3D2");
		assertEquals("x&y\nhttp://service.example/s?a=1&b=2", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
		command("hs://ihjshare?title=A%26B");
		assertEquals("A&B", sharedIntent().getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void myTabShareIconRecommendsTheApp() {
		// Checking the my tab puts its page on top; there webpage_layout_back opens the share
		// chooser, and the text after the first newline must be the download URL.
		activity.tabGroup.check(R.id.main_rb_my);
		idle();
		currentPage().getView().findViewById(R.id.webpage_layout_back).performClick();
		idle();
		String text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("http://service.example/download", text.substring(text.indexOf('\n') + 1));
	}

	@Test
	public void paymentNeedsAllThreeValuesAndReportsUnpaid() throws Exception {
		command("hs://payment?c=cb&orderID=42");
		// Without total_fee no callback may run; the 300 ms wait and idle give a callback from
		// another thread time to appear before this is checked.
		Thread.sleep(300);
		idle();
		String last = shadowOf(webView).getLastLoadedUrl();
		assertFalse(last != null && last.startsWith("javascript:cb("));

		command("hs://payment?c=cb&orderID=42&total_fee=0.01");
		assertEquals("javascript:cb('false','paid=false&out_trade_no=42&total_fee=0.01','42')",
				callbackRun());
	}

	@Test
	public void paidPaymentReportsTrue() throws Exception {
		// PayTask.paid is a static flag; with it true the callback reports true. The finally block
		// resets it so later tests start from false.
		PayTask.paid = true;
		try {
			command("hs://payment?c=cb&orderID=42&total_fee=0.01");
			assertEquals("javascript:cb('true','paid=true&out_trade_no=42&total_fee=0.01','42')",
					callbackRun());
		} finally {
			PayTask.paid = false;
		}
	}
}
