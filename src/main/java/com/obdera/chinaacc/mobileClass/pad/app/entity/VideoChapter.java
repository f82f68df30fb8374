/*
 * Pairs a chapter title with its videos. It is Serializable so the chapter list can travel in an
 * intent, and getVideos hands out the stored list itself.
 */
package com.obdera.chinaacc.mobileClass.pad.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 章节及其视频
 */
public class VideoChapter implements Serializable {
	private final String title;
	private final ArrayList<VideoItem> videos;

	public VideoChapter(String title, ArrayList<VideoItem> videos) {
		this.title = title;
		this.videos = videos;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<VideoItem> getVideos() {
		return videos;
	}
}
