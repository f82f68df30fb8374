/*
 * For each selected row key, this click handler finds the matching chapter video. When that
 * video's status is above 1 and the downloader holds a task for it, the handler ends the task
 * through onTaskFinished. It reads and writes the shared DownloadUI state (groups, selectedKeys,
 * downloader and adapter). Afterwards it empties the selection and refreshes the list, the action
 * buttons and the selection UI.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.view.View;

import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;

import java.util.ArrayList;

class CancelSelectedListener implements View.OnClickListener {
	final DownloadUI ui;

	CancelSelectedListener(DownloadUI ui) {
		this.ui = ui;
	}

	public void onClick(View view) {
		// With no chapter list or no selection, the click returns at once and the selection is
		// left as it was.
		if (ui.groups == null) {
			return;
		}

		if (ui.selectedKeys == null || ui.selectedKeys.isEmpty()) {
			return;
		}

		// Keys have the form group-child, such as "2-5" for the sixth video of the third chapter.
		// Each key scans the whole tree, so a duplicate key is processed twice.
		for (String key : ui.selectedKeys) {
			int groupCount = ui.groups.size();
			for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
				VideoChapter chapter = ui.groups.get(groupPosition);
				ArrayList<VideoItem> children = chapter.getVideos();
				int childCount = children == null ? 0 : children.size();

				for (int childPosition = 0; childPosition < childCount; childPosition++) {
					VideoItem video = children.get(childPosition);
					DownloadTaskKey taskKey = new DownloadTaskKey(
							groupPosition, childPosition);

					if (key.equals(groupPosition + "-" + childPosition)) {
						// Rows with status 0 or 1 keep any task they have.
						if (video.getStatus() > 1
								&& ui.downloader.getTasks().contains(taskKey)) {
							ui.downloader
									.onTaskFinished(taskKey, video);
						}
					}
				}
			}
		}
		// Clearing waits until after the loop, because removing from selectedKeys during its
		// for-each would throw ConcurrentModificationException.
		ui.selectedKeys.clear();
		ui.adapter.notifyDataSetChanged();
		ui.updateActionButtons();
		ui.refreshSelectionUI();
	}
}
