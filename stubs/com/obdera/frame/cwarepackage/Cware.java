package com.obdera.frame.cwarepackage;

import java.io.Serializable;

/** Stand-in for the maker's courseware bean: addresses, local path and download fields. */
public class Cware implements Serializable {

	private String firstUrl, secondUrl, fallbackUrl;
	private String firstPathCode, secondPathCode, fallbackPathCode;
	private String downloadUrl, videoId, localPath;
	private int urlType, downloadState, totalSize, downloadedSize, progress;

	public String getFirstUrl() { return firstUrl; }
	public void setFirstUrl(String v) { firstUrl = v; }
	public String getSecondUrl() { return secondUrl; }
	public void setSecondUrl(String v) { secondUrl = v; }
	public String getFallbackUrl() { return fallbackUrl; }
	public void setFallbackUrl(String v) { fallbackUrl = v; }
	public String getFirstPathCode() { return firstPathCode; }
	public void setFirstPathCode(String v) { firstPathCode = v; }
	public String getSecondPathCode() { return secondPathCode; }
	public void setSecondPathCode(String v) { secondPathCode = v; }
	public String getFallbackPathCode() { return fallbackPathCode; }
	public void setFallbackPathCode(String v) { fallbackPathCode = v; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String v) { downloadUrl = v; }
	public int getUrlType() { return urlType; }
	public void setUrlType(int v) { urlType = v; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String v) { videoId = v; }
	public String getLocalPath() { return localPath; }
	public void setLocalPath(String v) { localPath = v; }
	/** The same value as the local path. */
	public String getSavePath() { return localPath; }
	public int getDownloadState() { return downloadState; }
	public void setDownloadState(int v) { downloadState = v; }
	public int getTotalSize() { return totalSize; }
	public void setTotalSize(int v) { totalSize = v; }
	public int getDownloadedSize() { return downloadedSize; }
	public void setDownloadedSize(int v) { downloadedSize = v; }
	public int getProgress() { return progress; }
	public void setProgress(int v) { progress = v; }
}
