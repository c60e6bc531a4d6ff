/*
 * Handles pull-down on a WebPage's refresh view by stamping the last-updated label with the
 * current date and time, closing the indicator and reloading the web view; pull-up does nothing.
 */
package com.cylalix.miaozhao.view;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements
		PullToRefreshBase.OnRefreshListener2 {
	final WebPage page;

	RefreshListener(WebPage page) {
		this.page = page;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(page.context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// The indicator is closed before reload, so it does not wait for the page to finish
		// loading.
		page.refreshWebView.onRefreshComplete();
		page.reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

}
