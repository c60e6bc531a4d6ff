package com.cylalix.miaozhao.view;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements
		com.handmark.pulltorefresh.library.j {
	final WebPage page;

	RefreshListener(WebPage page) {
		this.page = page;
	}

	@Override
	public void a(PullToRefreshBase page) {
		// Stamps the last-updated label with the current abbreviated date and time, then reloads
		// the page.
		String label = DateUtils.formatDateTime(this.page.context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		page.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		this.page.refreshWebView.d();
		this.page.reload();
	}

	@Override
	public void b(PullToRefreshBase page) {

	}

}
