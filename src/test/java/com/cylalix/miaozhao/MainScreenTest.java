/*
 * Robolectric tests of MainActivity's page stacks in its flipper: three tabs, each with a root
 * WebPage, and sub-pages pushed by URL commands handed to the top page's WebViewClient. They cover
 * back handling, exit confirmation, titles, the loading dialog, pull-to-refresh, sign-in and
 * sign-out through the "code" cookie and the token preference, and dial and mail links. Every
 * loaded URL carries deviceid from the TelephonyManager, and token once signed in.
 */
package com.cylalix.miaozhao;

import static com.cylalix.miaozhao.StartTest.launch;
import static com.cylalix.miaozhao.StartTest.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.miaozhao.dialog.LoadingDialog;
import com.cylalix.miaozhao.view.WebPage;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.hejun.zhangbaoxun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String BASE = "http://service.example";
	MainActivity main;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// The device id D1 shows up as deviceid=D1 in each URL the pages load.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("D1");
	}

	WebPage top() {
		// The flipper's current tag is the selected tab, whose ids are the tab radio buttons, as
		// tab() shows; getTopPage gives the page on top of that tab's stack.
		return (WebPage) main.flipper.getTopPage(main.flipper.getCurrentTag());
	}

	WebPage tab(int id) {
		return (WebPage) main.flipper.getTopPage(id);
	}

	static String url(WebPage page) {
		return shadowOf(webViewOf(page)).getLastLoadedUrl();
	}

	/** Hands a page command to the top page's client as its WebView would; returns whether consumed. */
	boolean command(String url) {
		WebView view = webViewOf(top());
		boolean consumed = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		// Idling runs what the client posted to the main looper, such as pushing or popping a
		// page, before the test looks.
		idle();
		return consumed;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	int tabBar() {
		return main.findViewById(R.id.main_rg_tab).getVisibility();
	}

	static View back(WebPage page) {
		return page.getView().findViewById(R.id.webpage_layout_back);
	}

	@Test
	public void tabsAreMadeOnceWithTheirPagesAndBackBars() {
		main = launch();
		WebPage home = tab(R.id.main_rb_main);
		main.findViewById(R.id.main_rb_square).performClick();
		main.findViewById(R.id.main_rb_my).performClick();
		main.findViewById(R.id.main_rb_main).performClick();
		main.findViewById(R.id.main_rb_my).performClick();
		// Going back to a tab reuses the page it made the first time.
		assertSame(home, tab(R.id.main_rb_main));
		assertEquals(BASE + "?deviceid=D1", url(home));
		assertEquals(BASE + "/public?deviceid=D1", url(tab(R.id.main_rb_square)));
		assertEquals(BASE + "/my?deviceid=D1", url(tab(R.id.main_rb_my)));
		// After all the switching the flipper holds one child, the view of the current tab's page.
		assertEquals(1, main.flipper.getChildCount());
		assertSame(tab(R.id.main_rb_my).getView(), main.flipper.getCurrentView());
		// Only the My tab shows the back bar, and there its icon is the share drawable.
		assertEquals(View.GONE, back(home).getVisibility());
		assertEquals(View.GONE, back(tab(R.id.main_rb_square)).getVisibility());
		assertEquals(View.VISIBLE, back(tab(R.id.main_rb_my)).getVisibility());
		ImageView icon = (ImageView) tab(R.id.main_rb_my).getView().findViewById(R.id.webpage_img_back);
		assertEquals(R.drawable.sl_share, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void subPagesGoBackOnePageAndBackAtTheRootExits() {
		main = launch();
		WebPage home = top();
		// A same-site URL is consumed and opens a new page on the stack, with its own deviceid,
		// while the tab bar hides.
		assertTrue(command(BASE + "/a"));
		assertEquals(2, main.flipper.getChildCount());
		assertEquals(BASE + "/a?deviceid=D1", url(top()));
		assertEquals(View.GONE, tabBar());
		// The back bar pops one page; back at the root the tab bar shows again.
		back(top()).performClick();
		idle();
		assertSame(home, top());
		assertEquals(1, main.flipper.getChildCount());
		assertEquals(View.VISIBLE, tabBar());

		// The relative command "b" resolves against the base address, as the /b URL checked below
		// shows.
		command("b");
		command(BASE + "/c");
		assertEquals(BASE + "/c?deviceid=D1", url(top()));
		assertEquals(3, main.flipper.getChildCount());
		// Back pops just the top page, leaving /b.
		main.onBackPressed();
		idle();
		assertEquals(2, main.flipper.getChildCount());
		assertEquals(BASE + "/b?deviceid=D1", url(top()));
		// go?forward is consumed without changing the stack.
		assertTrue(command(BASE + "/go?forward"));
		assertEquals(2, main.flipper.getChildCount());
		int reloads = shadowOf(webViewOf(home)).getReloadInvocations();
		// go?back returns to the tab's root page and reloads it once.
		command(BASE + "/go?back");
		assertSame(home, top());
		assertEquals(reloads + 1, shadowOf(webViewOf(home)).getReloadInvocations());
		assertEquals(View.VISIBLE, tabBar());

		// At the root the first Back only shows the exit toast; the second one finishes the
		// activity.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void titlesLoadingAndPullToRefresh() {
		main = launch();
		WebPage home = top();
		WebView view = webViewOf(home);
		TextView title = (TextView) home.getView().findViewById(R.id.webpage_txt_title);
		ImageView titleImage = (ImageView) home.getView().findViewById(R.id.webpage_imgv_title);
		// An ordinary title is shown as text; each of the two titles in the loop below instead
		// hides the text and shows the title image.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "妙招");
		assertEquals("妙招", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.GONE, titleImage.getVisibility());
		for (String t : new String[] { "首页", "李文华妙招" }) {
			shadowOf(view).getWebChromeClient().onReceivedTitle(view, t);
			assertEquals(View.GONE, title.getVisibility());
			assertEquals(View.VISIBLE, titleImage.getVisibility());
			assertEquals(R.drawable.img_title, shadowOf(titleImage.getDrawable()).getCreatedFromResId());
		}

		// The loading dialog shows when a page starts and hides after onPageFinished once the main
		// looper has run; the show_loading and hide_loading commands do the same on demand.
		shadowOf(view).getWebViewClient().onPageStarted(view, BASE, null);
		assertTrue(LoadingDialog.isLoadingShowing());
		shadowOf(view).getWebViewClient().onPageFinished(view, BASE);
		idle();
		assertFalse(LoadingDialog.isLoadingShowing());
		command("hs://show_loading");
		assertTrue(LoadingDialog.isLoadingShowing());
		command("hs://hide_loading");
		assertFalse(LoadingDialog.isLoadingShowing());

		PullToRefreshWebView pull = (PullToRefreshWebView) home.getView().findViewById(R.id.webpage_webview);
		int reloads = shadowOf(view).getReloadInvocations();
		// The host's WebView measures 0x0 and takes no touch: pass the pull as dispatch would once it took the down.
		long t = SystemClock.uptimeMillis();
		// The move from y 100 to 150 makes the pull view intercept. Dragging down to 900 and
		// releasing starts a refresh that reloads the WebView once and then ends.
		pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue(pull.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0)));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 900, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 900, 0));
		idle();
		TextView label = (TextView) pull.findViewById(R.id.pull_to_refresh_sub_text);
		// After the refresh, the sub text holds the current time with time, date and
		// abbreviations.
		assertEquals(DateUtils.formatDateTime(main, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL), label.getText().toString());
		assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void signInSwitchUserAndSignOut() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Tapping My and then Home makes both tabs, so sign-in changes can be checked on each.
		main.findViewById(R.id.main_rb_my).performClick();
		main.findViewById(R.id.main_rb_main).performClick();
		SharedPreferences prefs = main.getSharedPreferences("token_file", 0);
		CookieManager cookies = CookieManager.getInstance();
		// An empty code cookie is stored on resume as an empty token, and URLs then get no token.
		cookies.setCookie(BASE, "code=");
		controller.pause().resume();
		assertEquals("", prefs.getString("token", null));
		command(BASE + "/x");
		assertEquals(BASE + "/x?deviceid=D1", url(top()));

		// A code cookie value is copied to the token preference on resume and then added as token
		// to each URL.
		cookies.setCookie(BASE, "code=T2");
		controller.pause().resume();
		assertEquals("T2", prefs.getString("token", null));
		command("y");
		assertEquals(BASE + "/y?deviceid=D1&token=T2", url(top()));
		// A /token/ sub-path clears the stack back to the root and reloads the tabs with the
		// token.
		command(BASE + "/token/x");
		assertEquals(1, main.flipper.getChildCount());
		assertEquals(View.VISIBLE, tabBar());
		assertEquals(BASE + "?deviceid=D1&token=T2", url(top()));
		assertEquals(BASE + "/my?deviceid=D1&token=T2", url(tab(R.id.main_rb_my)));

		main.findViewById(R.id.main_rb_my).performClick();
		command(BASE + "/z");
		// /token alone signs out: the preference and the cookie are removed, the stack is cleared,
		// and the tabs reload without a token.
		command(BASE + "/token");
		assertNull(prefs.getString("token", null));
		assertNull(cookies.getCookie(BASE));
		assertEquals(1, main.flipper.getChildCount());
		assertEquals(View.VISIBLE, tabBar());
		assertEquals(BASE + "/my?deviceid=D1", url(top()));
		assertEquals(BASE + "?deviceid=D1", url(tab(R.id.main_rb_main)));

		View splash = main.findViewById(R.id.main_iv_splash);
		WebView fresh = new WebView(main);
		// Neither URL is consumed when it comes from another WebView; loading /my shows the splash
		// image, and a signin URL with r=1 hides it.
		assertFalse(shadowOf(webViewOf(top())).getWebViewClient().shouldOverrideUrlLoading(fresh, BASE + "/my"));
		idle();
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertFalse(shadowOf(webViewOf(top())).getWebViewClient().shouldOverrideUrlLoading(fresh, BASE + "/signin?r=1"));
		idle();
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void publishPhoneAndMail() {
		main = launch();
		// The Home tab's back bar opens the publish page as a second page.
		back(top()).performClick();
		idle();
		assertEquals(2, main.flipper.getChildCount());
		assertEquals(BASE + "/story/publish?deviceid=D1", url(top()));
		// A tel: command is consumed and starts ACTION_DIAL with the same URI.
		assertTrue(command("tel:10086"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// A mailto: command is consumed but starts nothing and pushes no page.
		assertTrue(command("mailto:a@b.c"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(2, main.flipper.getChildCount());
	}
}
