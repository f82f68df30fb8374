/*
 * A Runnable that drains the shared queue one head entry at a time. For each entry it marks it
 * current, lets the service download it, then removes the entry and the matching DownloadTask. It
 * pauses for a second between entries and stops the service once the queue is empty.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadEntry;

import java.util.List;

/**
 * 下载、解压主工作流程
 * */
class DownloadWorker implements Runnable {

	final DownloadService service;

	DownloadWorker(DownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		List<DownloadEntry> taskQueue = DownloadRegistry.getTaskQueue();
		// The size is read again on every pass, so entries queued during a download are picked up.
		// The loop ends only when the queue is empty.
		while (taskQueue.size() > 0) {
			DownloadEntry task = taskQueue.get(0);
			// 在进行下载、解压前加入这些操作有助于取消下载、解压
			DownloadRegistry.setCurrentTask(task);
			service.downloadCurrentTask();
			DownloadRegistry.removeTask(task);
			if (service.downloadTasks != null) {
				try {
					for (DownloadTask dtask : service.downloadTasks) {
						// Matches DownloadTask.videoId against the entry's fileKey. Only the first
						// match is removed.
						if (dtask.getCwareId().equals(task.getCwareId()) && dtask.videoId.equals(task.getFileKey())) {
							service.downloadTasks.remove(dtask);
							break;
						}
					}
					// The one-second pause happens only when the service's downloadTasks list
					// exists.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		service.stopSelf();
	}
}
