/*
 * Keeps ui.isIdle in step with the list's scroll state: false once a touch scroll begins, true
 * once scrolling stops.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
	final DownloadUI ui;

	ScrollStateListener(DownloadUI ui) {
		this.ui = ui;
	}

	/**
	 * Scroll position is not needed, so this callback does nothing.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * A fling leaves isIdle unchanged.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			ui.isIdle = false;
		} else if (scrollState == SCROLL_STATE_IDLE) {
			ui.isIdle = true;
		}
	}
}
