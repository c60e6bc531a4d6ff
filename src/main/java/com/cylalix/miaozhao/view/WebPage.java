/*
 * A Page backed by a pull-to-refresh WebView with a header that holds a title text, a title image
 * and a back area. init inflates the layout and wires the helper classes: WebPageClient routes
 * navigation and sets pageFinished, TitleChromeClient fills the header, RefreshListener reloads on
 * pull-down, and BackClickListener posts to the handler. setUrl must be called before the first
 * show, because show loads buildUrl(url) until a page has finished.
 */
package com.cylalix.miaozhao.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.config.ApiConfig;
import com.cylalix.miaozhao.util.DeviceUtils;

public class WebPage extends Page {
	protected WebView webView;
	protected RelativeLayout backLayout;
	protected TextView titleView;
	protected ImageView titleImage;
	protected String url;
	/**
	 * When true, show reloads the current document instead of loading url.
	 */
	protected boolean needsReload;
	/**
	 * Set by WebPageClient.onPageFinished; once true, show no longer loads url.
	 */
	protected boolean pageFinished;
	PullToRefreshWebView refreshWebView;

	public WebPage(Context context, Handler handler, Intent intent) {
		super(context, handler, intent);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected void init() {
		view = LayoutInflater.from(context).inflate(R.layout.view_webpage, null);
		refreshWebView = (PullToRefreshWebView) view.findViewById(R.id.webpage_webview);
		webView = refreshWebView.getRefreshableView();
		webView.setVerticalScrollBarEnabled(false);
		webView.setOnLongClickListener(new WebLongClickListener(this));
		titleView = (TextView) view.findViewById(R.id.webpage_txt_title);
		titleImage = (ImageView) view.findViewById(R.id.webpage_imgv_title);
		backLayout = (RelativeLayout) view
				.findViewById(R.id.webpage_layout_back);
		backImage = (ImageView) view.findViewById(R.id.webpage_img_back);
		backLayout.setOnClickListener(new BackClickListener(this));
		webView.setWebViewClient(new WebPageClient(this, context, handler));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		TitleChromeClient chromeClient = new TitleChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		refreshWebView.setOnRefreshListener(new RefreshListener(this));
	}

	/**
	 * Builds a javascript: URL that calls js with each param as a quoted string; js "f" with
	 * params {"x","y"} gives javascript:f('x','y').
	 */
	public void callJs(String js, String[] params) {
		String jsLine = "javascript:" + js + "('";
		for (int i = 0; i < params.length; i++) {
			if (i == params.length - 1) {
				jsLine += params[i] + "')";
			} else {
				jsLine += params[i] + "','";
			}
		}
		webView.loadUrl(jsLine);
	}

	public void setTitleVisibility(int visibility) {
		titleView.setVisibility(visibility);
	}

	public void setTitleImageVisibility(int visibility) {
		this.titleImage.setVisibility(visibility);
	}

	public void setTitleImageResource(int src) {
		this.titleImage.setImageResource(src);
	}

	public void hideBack() {
		if (backLayout != null) {
			backLayout.setVisibility(View.GONE);
		}

	}

	private ImageView backImage;

	public void setBackImageResource(int src) {
		backImage.setImageResource(src);
	}

	/**
	 * After the first finished page with needsReload false, show does nothing, so the page keeps
	 * its state when revealed again.
	 */
	public void show() {
		if (needsReload) {
			reload();
		} else {
			if (!this.pageFinished) {
				load();
			}
		}
	}

	// Relative paths are resolved against the base URL; they and URLs on the base URL get the device
	// id and token appended
	protected String buildUrl(String url) {
		// A URL with a scheme that is not on the base URL is returned unchanged.
		boolean absolute = url.contains("http://") || url.contains("https://");
		if (absolute && !url.startsWith(ApiConfig.getBaseUrl())) {
			return url;
		}
		String path = url;
		// Only relative paths get a leading slash, and only when the base URL does not already end
		// with one.
		if (!absolute && !path.startsWith("/")
				&& !ApiConfig.getBaseUrl().endsWith("/")) {
			path = "/" + path;
		}
		// Example with base URL B, relative url "list?p=2", and a base URL with no trailing slash:
		// the result is B + "/list?p=2&deviceid=D&token=T".
		String deviceId = DeviceUtils.getDeviceId(context);
		if (path.contains("?")) {
			path = path + "&deviceid=" + deviceId;
		} else {
			path = path + "?deviceid=" + deviceId;
		}
		SharedPreferences preferences = context.getSharedPreferences("token_file", Context.MODE_PRIVATE);
		String token=preferences.getString("token", "");
		String tokenParam = "";
		// At this point path always contains "?", so the token is joined with "&". An empty or
		// missing stored token adds no token parameter.
		if(!token.equals("")){
			tokenParam = path + "&token=" + token;
		}else{
			tokenParam=path;
		}
		// An absolute URL on the base already contains it, so the base is prefixed only to
		// relative paths.
		return (absolute ? "" : ApiConfig.getBaseUrl()) + tokenParam;
	}

	public void load() {
		// The URL is rebuilt on every load, so the device id and token are read fresh each time.
		webView.loadUrl(buildUrl(url));
	}

	public void reload() {
		// Reloads whatever document the web view currently has, not buildUrl(url).
		webView.reload();
	}
}
