/*
 * A downloader bound to one courseware id, one video id and one pass key. Its constructor
 * registers the callback globally and copies the task keys already queued for this courseware.
 * onTaskStart resolves the URL and picks a save path if the Cware has none. It then reports the
 * start through the callback, queues a DownloadEntry and starts DownloadService. onTaskFinished
 * sets a Cware to state 4, onTaskResume sets it to 3 and requeues it if it was 4, and cancelTask
 * deletes the local file and sets state 0.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadEntry;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.frame.cwarepackage.Cware;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;

/**
 * 课件下载者
 * 
 */
public class CwareDownloader extends BaseCwareDownloader {

	/** 下载回调函数 */
	private DownloadCallback callback;
	/** 课件ID */
	private String cwareId;
	/** 视频ID */
	private String videoId;
	/** 下载使用的密码参数 */
	private String downloadKey;

	public CwareDownloader(Context context, String downloadKey, String cwareId,
			String videoId, DownloadCallback callback) {
		this.context = context;
		this.downloadKey = downloadKey;
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.callback = callback;
		DownloadRegistry.setCallback(callback);
		// collectTasksByCwareId goes through getTaskQueue, which creates the shared queue, so
		// DownloadRegistry.addTask in enqueueTask has a list to add to.
		DownloadRegistry.collectTasksByCwareId(getTasks(), cwareId);
	}

	/**
	 * 向下载队列里加入下载任务，并唤醒DownloadService下载 添加任务到下载队列， 并唤醒多线程下载读取队列
	 */
	protected void enqueueTask(DownloadTaskKey key, Cware cware) {
		DownloadEntry entry = new DownloadEntry();
		entry.setVideoId(videoId);
		entry.setCwareId(cwareId);
		entry.setTaskKey(key);
		entry.setTotalSize(cware.getTotalSize());
		entry.setFileKey(cware.getVideoId());
		entry.setDownloadedSize(cware.getDownloadedSize());
		entry.setSavePath(cware.getSavePath());
		entry.setUrl(cware.getDownloadUrl());
		// The entry's videoId is this downloader's video id, while fileKey is the Cware's own
		// video id. The pass key is the downloader's key.
		entry.setPassKey(downloadKey);
		DownloadRegistry.addTask(entry);
		this.addTask(key);
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}

	/**
	 * 停止下载任务，包括移除任务等
	 */
	public void cancelTask(Cware cware) {
		if (cware != null) {
			String filePath = cware.getLocalPath();
			if (StringUtil.isNotEmpty(filePath)) {
				FileUtil.delete(filePath);
			}
			callback.removeCware(cwareId, cware);
			// The local file is deleted before the callback runs, and state 0 is set whether or
			// not a path existed.
			cware.setDownloadState(0);
		}
	}

	/**
	 * 下载一个视频
	 */
	@Override
	public void onTaskStart(DownloadTaskKey key, Cware cware, int urlType) {
		String url = resolveUrl(cware, urlType);
		if (StringUtil.isEmpty(url)) {
			ToastUtil.show(this.context, "下载地址是空的，请与客服联系");
		} else {
			cware.setDownloadUrl(url);
			cware.setUrlType(urlType);
			String videoKey = cware.getVideoId();
			String saveFile;
			// A Cware that already has a local path keeps it and skips startDownload, so a restart
			// reuses the partial file. Example: storage /s, cwareId 12 and video v give
			// /s/12/encode(v). storagePath must be prepared first, or the path starts with "null".
			if (StringUtil.isEmpty(cware.getLocalPath())) {
				saveFile = this.storagePath + File.separator + cwareId
						+ File.separator + StringUtil.encode(videoKey);
				callback.startDownload(cwareId, cware, urlType, downloadKey,
						saveFile);
				cware.setLocalPath(saveFile);
			}
			enqueueTask(key, cware);
			cware.setDownloadState(3);
		}

	}

	/**
	 * 停止一个任务，将其移出下载队列
	 */
	@Override
	public void onTaskFinished(DownloadTaskKey key, Cware cware) {
		// The broadcast and state update are sent only when the running entry has this courseware
		// and key. Queued entries are removed either way.
		DownloadEntry entry = DownloadRegistry.getCurrentTask();
		if (entry != null) {
			if (entry.getCwareId().equals(cwareId)
					&& entry.getTaskKey().equals(key)) {
				// update status in components
				Intent intent = new Intent();
				intent.putExtra("cmd", 4);
				intent.putExtra("cwareID", cwareId);
				intent.putExtra("index", key);
				intent.setAction("com.obdera.frame.downloadUpdate");
				context.sendBroadcast(intent);
				callback.updateState(cwareId, cware.getVideoId(), 4);

			}
		}
		// remove
		DownloadRegistry.removeTaskFor(cwareId, key);
		this.removeTask(key);
		cware.setDownloadState(4);
	}

	/**
	 * 断点下载
	 */
	@Override
	public void onTaskResume(DownloadTaskKey key, Cware cware, int urlType) {
		// Only a task in state 4 is queued again. Any other state is simply set to 3, and an empty
		// URL returns before the state changes.
		if (cware.getDownloadState() == 4) {
			String url = resolveUrl(cware, urlType);
			if (StringUtil.isEmpty(url)) {
				ToastUtil.show(this.context, "下载地址是空的");
				return;
			}
			cware.setDownloadUrl(url);
			enqueueTask(key, cware);
		}
		cware.setDownloadState(3);
	}

}
