/*
 * Click handler that wipes the download state of each selected video. It ends any queued task,
 * calls cancelTask for status 1 or 4, then zeroes the sizes and progress, empties the local path
 * and unselects the item. It matches rows with the same group-child keys and shared DownloadUI
 * state as the other selection handlers, then clears the selection and redraws.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.view.View;

import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;

import java.util.ArrayList;

class RemoveSelectedListener implements View.OnClickListener {
	final DownloadUI ui;

	RemoveSelectedListener(DownloadUI ui) {
		this.ui = ui;
	}

	public void onClick(View view) {

		if (ui.groups == null) {
			return;
		}
		if (ui.selectedKeys == null || ui.selectedKeys.isEmpty()) {
			return;
		}
		for (String key : ui.selectedKeys) {
			int groupCount = ui.groups.size();
			for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
				VideoChapter chapter = ui.groups.get(groupPosition);

				ArrayList<VideoItem> children = chapter.getVideos();

				int childCount = children == null ? 0 : children.size();
				for (int childPosition = 0; childPosition < childCount; childPosition++) {
					if (key.equals(groupPosition + "-" + childPosition)) {

						DownloadTaskKey taskKey = new DownloadTaskKey(groupPosition,
										childPosition);
						VideoItem video = children.get(childPosition);

						// Both steps can run for one video. Status is read only after
						// onTaskFinished returns.
						if (ui.downloader.getTasks().contains(taskKey)) {
							ui.downloader
									.onTaskFinished(taskKey, video);
						}
						if (video.getStatus() == 1
								|| video.getStatus() == 4) {
							ui.downloader.cancelTask(video);
						}
						// Every matched video is reset, including status 0 rows, but its status
						// field is not changed here.
						video.setDownloadedSize(0);
						video.setProgress(0);
						video.setTotalSize(0);
						video.setLocalPath("");
						video.setSelected(false);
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
