/*
 * Sets a WebPage header from each received document title. Two fixed titles show the title image
 * and hide the text, and any other title is shown as text with the image hidden.
 */
package com.cylalix.miaozhao.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.hejun.zhangbaoxun.R;

class TitleChromeClient extends WebChromeClient {
	final WebPage page;

	TitleChromeClient(WebPage page) {
		this.page = page;
	}

	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The two titles are compared exactly, so any other spelling or extra whitespace shows as
		// text.
		if ((!title.equals("首页")) && !"李文华妙招".equals(title)) {
			page.titleView.setText(title);
			page.setTitleImageVisibility(View.GONE);
			page.setTitleVisibility(View.VISIBLE);
		} else {
			page.setTitleImageResource(R.drawable.img_title);
			page.setTitleImageVisibility(View.VISIBLE);
			page.setTitleVisibility(View.GONE);
		}
	}
}
