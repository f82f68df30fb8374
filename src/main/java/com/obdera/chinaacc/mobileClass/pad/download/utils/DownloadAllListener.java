/*
 * Click handler that starts or resumes downloads for every selected row. Its gates run in order:
 * the download environment check, purchase status equal to 1, a loaded chapter list, a non-empty
 * selection and the downloader's network check. Any failed gate returns without clearing the
 * selection. A matched row with no queued task starts when its status is 0 and autoDownload is
 * set, or resumes when its status is 4. The selection is then cleared and the list and buttons are
 * redrawn.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.view.View;

import com.obdera.chinaacc.mobileClass.pad.app.config.AppSettings;
import com.obdera.chinaacc.mobileClass.pad.app.entity.PageExtra;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;

class DownloadAllListener implements View.OnClickListener {
	final DownloadUI ui;

	DownloadAllListener(DownloadUI ui) {
		this.ui = ui;
	}

	public void onClick(View view) {
		if (!DownloadChecker.checkDownloadEnvironment(ui.context)) {
			return;
		}
		if (ui.purchaseChecker.getPurchaseStatus(ui.subjectId,
				PageExtra.getUserId()) != 1) {
			ToastUtil.show(ui.context, "购买课程7天后才能下载");
			return;
		}
		if (ui.groups == null) {
			return;
		}
		if (ui.selectedKeys == null || ui.selectedKeys.isEmpty()) {
			return;
		}
		if (!ui.downloader.isNetworkReady()) {
			return;
		}
		// Quality is read once, so every task from one click uses the same setting.
		int videoQuality = AppSettings.getInstance().getVideoQuality();
		for (String key : ui.selectedKeys) {
			int groupCount = ui.groups.size();
			for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
				VideoChapter chapter = ui.groups.get(groupPosition);
				ArrayList<VideoItem> children = chapter.getVideos();
				int childCount = children == null ? 0 : children.size();
				for (int childPosition = 0; childPosition < childCount; childPosition++) {
					if (key.equals(groupPosition + "-" + childPosition)) {
						VideoItem video = children.get(childPosition);
						DownloadTaskKey taskKey = new DownloadTaskKey(
								groupPosition, childPosition);
						// Rows that already have a task are skipped, so a repeated click does not
						// queue the same row twice.
						if (!ui.downloader.getTasks().contains(taskKey)) {
							if (video.getStatus() == 0) {
								// When autoDownload is false, status 0 rows get no task but are
								// still deselected below.
								if (ui.autoDownload) {
									ui.downloader.onTaskStart(
											taskKey, video,
											videoQuality);
								}
							} else if (video.getStatus() == 4) {
								ui.downloader.onTaskResume(
										taskKey, video,
										videoQuality);
							}
						}
					}
				}
			}
		}
		ui.selectedKeys.clear();
		ui.adapter.notifyDataSetChanged();
		ui.updateActionButtons();
		ui.refreshSelectionUI();
	}
}
