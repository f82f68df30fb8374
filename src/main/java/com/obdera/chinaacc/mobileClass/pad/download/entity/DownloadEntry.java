/*
 * Holds one queued download. DownloadService.downloadCurrentTask builds a DownloadTask from its
 * URL, save path, task key, cware id, file key, total size and pass key. stopDownload uses the
 * cware id, file key and task key to mark the entry paused and tell the screen. No equals is
 * declared, so queue lookups such as contains match only this same object.
 */
package com.obdera.chinaacc.mobileClass.pad.download.entity;

/**
 * 下载队列中的一项
 */
public class DownloadEntry {
	private String videoId;
	private String cwareId;
	/**
	 * Row position on the download screen, broadcast as the "index" extra.
	 */
	private DownloadTaskKey taskKey;
	private int totalSize;
	/**
	 * Passed where DownloadTask takes the video id, and used as the video id in state updates.
	 */
	private String fileKey;
	private int downloadedSize;
	private String savePath;
	/** 下载地址 */
	private String url;
	/** 加密视频的密码 */
	private String passKey;

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public DownloadTaskKey getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(DownloadTaskKey taskKey) {
		this.taskKey = taskKey;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPassKey() {
		return passKey;
	}

	public void setPassKey(String passKey) {
		this.passKey = passKey;
	}
}
