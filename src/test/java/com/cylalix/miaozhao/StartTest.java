/*
 * Starts the app as the launcher does and checks the first page MainActivity shows. launch asks
 * the package manager for the launch intent, runs LogoActivity with it, moves the main looper's
 * clock ahead 3 s, and builds MainActivity from the intent LogoActivity started. Other test
 * classes reuse launch and webViewOf.
 */
package com.cylalix.miaozhao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.cylalix.miaozhao.view.WebPage;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.hejun.zhangbaoxun.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the app as Android does: the manifest's launcher activity, then what it opens. */
	static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		// Advances the clock by 3 s and runs everything due within it; by then LogoActivity must
		// have started MainActivity and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, logo.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static WebView webViewOf(WebPage page) {
		// The page holds a PullToRefreshWebView; its refreshable view is the inner WebView whose
		// loads the shadow records.
		return ((PullToRefreshWebView) page.getView().findViewById(R.id.webpage_webview))
				.getRefreshableView();
	}

	@Test
	public void launcherOpensMainWithTheMainTabPage() {
		Application app = RuntimeEnvironment.getApplication();
		// Device id and token are stored before launch so the first URL carries both, in the order
		// deviceid=D1&token=T9.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("D1");
		app.getSharedPreferences("token_file", 0).edit().putString("token", "T9").commit();

		MainActivity main = launch();

		WebPage page = (WebPage) main.flipper.getTopPage(R.id.main_rb_main);
		assertEquals("http://service.example?deviceid=D1&token=T9",
				shadowOf(webViewOf(page)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rg_tab).getVisibility());
	}
}
