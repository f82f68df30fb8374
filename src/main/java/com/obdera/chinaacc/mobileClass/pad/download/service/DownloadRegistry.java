/*
 * A process-wide static holder for the current download entry, the waiting queue and the callback,
 * shared by downloaders, the worker and the tasks. The queue is created lazily by getTaskQueue.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadEntry;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载服务的一些类的注册信息，提供对下载服务中关键对象的获取
 */
public class DownloadRegistry {
	/** 当前正在下载的任务 */
	private static DownloadEntry currentTask;
	/** 下载等待队列 */
	private static List<DownloadEntry> taskQueue;
	/** 从下载管理器中暂停下载Callback接口 */
	private static DownloadCallback callback;

	/**
	 * Static state shared by every downloader and the worker thread. The queue is a
	 * CopyOnWriteArrayList, so either thread may change it while the other reads it.
	 */
	public static DownloadEntry getCurrentTask() {
		return currentTask;
	}

	public static List<DownloadEntry> getTaskQueue() {
		// addTask and removeTask do nothing until this method has run at least once.
		if (taskQueue == null) {
			taskQueue = new CopyOnWriteArrayList<DownloadEntry>();
		}
		return taskQueue;
	}

	public static void setCurrentTask(DownloadEntry task) {
		currentTask = task;
	}

	public static void addTask(DownloadEntry task) {
		if (taskQueue != null) {
			taskQueue.add(task);
		}
	}

	public static void removeTask(DownloadEntry task) {
		if (taskQueue != null) {
			taskQueue.remove(task);
		}
	}

	public static void collectTasksByCwareId(List<DownloadTaskKey> tasks, String cwareId) {
		if (getTaskQueue() != null) {
			// Iteration sees a snapshot of the list. Each entry needs a non-null cwareId, because
			// equals is called on it.
			for (DownloadEntry entry : getTaskQueue()) {
				if (entry.getCwareId().equals(cwareId)) {
					tasks.add(entry.getTaskKey());
				}
			}
		}
	}

	/**
	 * Only the first match is removed.
	 */
	public static void removeTaskFor(String cwareId, DownloadTaskKey task) {
		for (DownloadEntry entry : getTaskQueue()) {
			if (entry.getCwareId().equals(cwareId) && entry.getTaskKey().equals(task)) {
				// Removing while iterating is allowed here because the loop walks a snapshot.
				getTaskQueue().remove(entry);
				break;
			}
		}
	}

	public static void clearTasks() {
		getTaskQueue().clear();
	}

	public static DownloadCallback getCallback() {
		return callback;
	}

	/**
	 * The last value set wins, so each new CwareDownloader replaces the previous callback.
	 */
	public static void setCallback(DownloadCallback cb) {
		callback = cb;
	}
}
