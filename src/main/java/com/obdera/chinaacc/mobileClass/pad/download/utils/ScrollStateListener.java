package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
	final DownloadUI ui;

	ScrollStateListener(DownloadUI ui) {
		this.ui = ui;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 1 is SCROLL_STATE_TOUCH_SCROLL and 0 is SCROLL_STATE_IDLE. A fling (2) leaves isIdle
	 * unchanged.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 1) {
			ui.isIdle = false;
		} else if (scrollState == 0) {
			ui.isIdle = true;
		}
	}
}
