/*
 * On message 100, refreshes the chapter groups, expands ui.selectedGroup and updates the empty
 * state. Other messages are ignored.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final DownloadUI ui;

	UpdateHandler(DownloadUI ui) {
		this.ui = ui;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			ui.refreshGroups();
			// Any exception from expandGroup is printed and swallowed, so updateEmptyState still
			// runs.
			try {
				ui.expandableListView.expandGroup(ui.selectedGroup);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ui.updateEmptyState();
			break;
		default:
			break;
		}

	}
}
