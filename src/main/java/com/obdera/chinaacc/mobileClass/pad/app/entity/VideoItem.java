/*
 * One video row built by CourseDataManager.loadChapters, adding a title, URL, type, free flag and
 * chapter id to the download fields it inherits from Cware. The receiver in DownloadUI updates the
 * inherited state and sizes in place. AppLauncher prints the row as downloaded when getStatus is
 * 1.
 */
package com.obdera.chinaacc.mobileClass.pad.app.entity;

import com.obdera.frame.cwarepackage.Cware;

/**
 * 一个视频；下载字段在 Cware 中
 */
public class VideoItem extends Cware {
	private String title;
	private String url;
	/** 3 为无视频 */
	private int type;
	/** "1" 为免费 */
	private String freeFlag;
	private String chapterId;
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFreeFlag() {
		return freeFlag;
	}

	public void setFreeFlag(String freeFlag) {
		this.freeFlag = freeFlag;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The download state of the Cware. */
	public int getStatus() {
		return getDownloadState();
	}
}
