/*
 * Creates WebPages. createPageByTab maps a tab id to a path on the base URL, hides the back area
 * for the first two tabs and gives the third a share image for its back button. createPage only
 * sets the given URL.
 */
package com.cylalix.miaozhao.view;

import android.content.Context;
import android.os.Handler;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.config.ApiConfig;

public class WebPageFactory {
	public static WebPage createPageByTab(int id, Context context, Handler handler) {
		WebPage page = new WebPage(context, handler, null);
		// An id that matches no case returns a page whose URL is still unset.
		switch (id) {
		case R.id.main_rb_main:
			page.setUrl(ApiConfig.getBaseUrl());
			page.hideBack();
			break;
		case R.id.main_rb_square:
			page.setUrl(ApiConfig.getBaseUrl() + "/public");
			page.hideBack();
			break;
		case R.id.main_rb_my:
			page.setUrl(ApiConfig.getBaseUrl() + "/my");
			page.setBackImageResource(R.drawable.sl_share);
			break;
		}
		return page;
	}

	public static WebPage createPage(String url, Context context, Handler handler) {
		WebPage page = new WebPage(context, handler, null);
		page.setUrl(url);
		return page;
	}
}
